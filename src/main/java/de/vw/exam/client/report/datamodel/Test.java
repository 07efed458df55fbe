/*
 * Holds one report test as a persistent entity: plain fields, a blob log, a parent group link and
 * eight child collections. Field access in the property methods goes through a matching
 * $cglib_read_ or $cglib_write_ accessor. That accessor hands the value to the installed
 * InterceptFieldCallback when there is one and otherwise uses the field directly. The add and
 * remove methods keep both sides of each parent-child link in step by changing the set here and
 * the child's back-reference. Rights checks are delegated to the parent group, and the analysed
 * flag is stored as the state value.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.sql.Blob;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

import org.hibernate.Hibernate;

/**
 * Implements IState through isAnalysed and setAnalysed, and InterceptFieldEnabled through the
 * callback getter and setter below.
 */
public class Test extends ReportModelEntity implements IState, Serializable, InterceptFieldEnabled
{
	
	/**
	 * Together with the setter below, lets the interception layer install or fetch the callback; a
	 * null callback means every accessor falls back to plain field access.
	 */
	@Override
	public InterceptFieldCallback getInterceptFieldCallback() {
		return interceptFieldCallback;
	}

	@Override
	public void setInterceptFieldCallback(InterceptFieldCallback callback) {
		interceptFieldCallback = callback;
	}

	/**
	 * Marked transient, so Java serialization does not write it; a deserialized Test starts with
	 * no callback, and its accessors use the fields directly until one is installed.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;

	/**
	 * Reads the field and, if a callback is installed, returns whatever its readObject gives back
	 * for the field name "name" and the current value. The callback's result must be of the
	 * field's type or the cast throws ClassCastException. The other read accessors follow the same
	 * pattern, and each name string must match its field.
	 */
	public String $cglib_read_name() {
		String result = this.name;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (String) this.getInterceptFieldCallback().readObject(this, "name", result);
	}

	/**
	 * Passes the old and new value to the callback's writeObject and stores its return value, so
	 * the callback decides what is stored; with no callback newValue is stored as given. The other
	 * write accessors work the same way.
	 */
	public void $cglib_write_name(String newValue) {
		this.name = this.getInterceptFieldCallback() != null
				? (String) this.getInterceptFieldCallback().writeObject(this, "name", this.name, newValue)
				: newValue;
	}

	public String $cglib_read_description() {
		String result = this.description;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (String) this.getInterceptFieldCallback().readObject(this, "description", result);
	}

	public void $cglib_write_description(String newValue) {
		this.description = this.getInterceptFieldCallback() != null
				? (String) this.getInterceptFieldCallback().writeObject(this, "description", this.description, newValue)
				: newValue;
	}

	public String $cglib_read_testCaseId() {
		String result = this.testCaseId;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (String) this.getInterceptFieldCallback().readObject(this, "testCaseId", result);
	}

	public void $cglib_write_testCaseId(String newValue) {
		this.testCaseId = this.getInterceptFieldCallback() != null
				? (String) this.getInterceptFieldCallback().writeObject(this, "testCaseId", this.testCaseId, newValue)
				: newValue;
	}

	public Long $cglib_read_timeLongValue() {
		Long result = this.timeLongValue;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Long) this.getInterceptFieldCallback().readObject(this, "timeLongValue", result);
	}

	public void $cglib_write_timeLongValue(Long newValue) {
		this.timeLongValue = this.getInterceptFieldCallback() != null
				? (Long) this.getInterceptFieldCallback().writeObject(this, "timeLongValue", this.timeLongValue, newValue)
				: newValue;
	}

	public Integer $cglib_read_serialize() {
		Integer result = this.serialize;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Integer) this.getInterceptFieldCallback().readObject(this, "serialize", result);
	}

	public void $cglib_write_serialize(Integer newValue) {
		this.serialize = this.getInterceptFieldCallback() != null
				? (Integer) this.getInterceptFieldCallback().writeObject(this, "serialize", this.serialize, newValue)
				: newValue;
	}

	public String $cglib_read_executionTime() {
		String result = this.executionTime;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (String) this.getInterceptFieldCallback().readObject(this, "executionTime", result);
	}

	public void $cglib_write_executionTime(String newValue) {
		this.executionTime = this.getInterceptFieldCallback() != null
				? (String) this.getInterceptFieldCallback().writeObject(this, "executionTime", this.executionTime, newValue)
				: newValue;
	}

	public ValuationEnum $cglib_read_valuation() {
		ValuationEnum result = this.valuation;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (ValuationEnum) this.getInterceptFieldCallback().readObject(this, "valuation", result);
	}

	public void $cglib_write_valuation(ValuationEnum newValue) {
		this.valuation = this.getInterceptFieldCallback() != null
				? (ValuationEnum) this.getInterceptFieldCallback().writeObject(this, "valuation", this.valuation, newValue)
				: newValue;
	}

	public ValuationEnum $cglib_read_initialValuation() {
		ValuationEnum result = this.initialValuation;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (ValuationEnum) this.getInterceptFieldCallback().readObject(this, "initialValuation", result);
	}

	public void $cglib_write_initialValuation(ValuationEnum newValue) {
		this.initialValuation = this.getInterceptFieldCallback() != null
				? (ValuationEnum) this.getInterceptFieldCallback().writeObject(this, "initialValuation", this.initialValuation, newValue)
				: newValue;
	}

	public String $cglib_read_testComment() {
		String result = this.testComment;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (String) this.getInterceptFieldCallback().readObject(this, "testComment", result);
	}

	public void $cglib_write_testComment(String newValue) {
		this.testComment = this.getInterceptFieldCallback() != null
				? (String) this.getInterceptFieldCallback().writeObject(this, "testComment", this.testComment, newValue)
				: newValue;
	}

	public String $cglib_read_valuationComment() {
		String result = this.valuationComment;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (String) this.getInterceptFieldCallback().readObject(this, "valuationComment", result);
	}

	public void $cglib_write_valuationComment(String newValue) {
		this.valuationComment = this.getInterceptFieldCallback() != null
				? (String) this.getInterceptFieldCallback().writeObject(this, "valuationComment", this.valuationComment, newValue)
				: newValue;
	}

	public Integer $cglib_read_state() {
		Integer result = this.state;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Integer) this.getInterceptFieldCallback().readObject(this, "state", result);
	}

	public void $cglib_write_state(Integer newValue) {
		this.state = this.getInterceptFieldCallback() != null
				? (Integer) this.getInterceptFieldCallback().writeObject(this, "state", this.state, newValue)
				: newValue;
	}

	public Blob $cglib_read_logfile() {
		Blob result = this.logfile;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Blob) this.getInterceptFieldCallback().readObject(this, "logfile", result);
	}

	public void $cglib_write_logfile(Blob newValue) {
		this.logfile = this.getInterceptFieldCallback() != null
				? (Blob) this.getInterceptFieldCallback().writeObject(this, "logfile", this.logfile, newValue)
				: newValue;
	}

	public Grp $cglib_read_grp() {
		Grp result = this.grp;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Grp) this.getInterceptFieldCallback().readObject(this, "grp", result);
	}

	public void $cglib_write_grp(Grp newValue) {
		this.grp = this.getInterceptFieldCallback() != null
				? (Grp) this.getInterceptFieldCallback().writeObject(this, "grp", this.grp, newValue)
				: newValue;
	}

	/**
	 * The set accessors use the raw Set type, so callers such as getValuationHistory cast the
	 * result to the element type they expect.
	 */
	public Set $cglib_read_metadatas() {
		Set result = this.metadatas;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "metadatas", result);
	}

	public void $cglib_write_metadatas(Set newValue) {
		this.metadatas = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "metadatas", this.metadatas, newValue)
				: newValue;
	}

	public Set $cglib_read_attachments() {
		Set result = this.attachments;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "attachments", result);
	}

	public void $cglib_write_attachments(Set newValue) {
		this.attachments = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "attachments", this.attachments, newValue)
				: newValue;
	}

	public Set $cglib_read_testrunitems() {
		Set result = this.testrunitems;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "testrunitems", result);
	}

	public void $cglib_write_testrunitems(Set newValue) {
		this.testrunitems = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "testrunitems", this.testrunitems, newValue)
				: newValue;
	}

	public Set $cglib_read_subtests() {
		Set result = this.subtests;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "subtests", result);
	}

	public void $cglib_write_subtests(Set newValue) {
		this.subtests = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "subtests", this.subtests, newValue)
				: newValue;
	}

	public Set $cglib_read_measuredatas() {
		Set result = this.measuredatas;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "measuredatas", result);
	}

	public void $cglib_write_measuredatas(Set newValue) {
		this.measuredatas = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "measuredatas", this.measuredatas, newValue)
				: newValue;
	}

	public Set $cglib_read_measurements() {
		Set result = this.measurements;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "measurements", result);
	}

	public void $cglib_write_measurements(Set newValue) {
		this.measurements = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "measurements", this.measurements, newValue)
				: newValue;
	}

	public Set $cglib_read_errors() {
		Set result = this.errors;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "errors", result);
	}

	public void $cglib_write_errors(Set newValue) {
		this.errors = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "errors", this.errors, newValue)
				: newValue;
	}

	public Set $cglib_read_history() {
		Set result = this.history;
		if (this.getInterceptFieldCallback() == null) {
			return result;
		}
		return (Set) this.getInterceptFieldCallback().readObject(this, "history", result);
	}

	public void $cglib_write_history(Set newValue) {
		this.history = this.getInterceptFieldCallback() != null
				? (Set) this.getInterceptFieldCallback().writeObject(this, "history", this.history, newValue)
				: newValue;
	}

	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = 3015158662841818339L;

	private String name;

	private String description;

	private String testCaseId;

	/**
	 * Time of the test in milliseconds since the epoch; getTime and setTime convert it to and from
	 * Date, e.g. 1000 is one second after the epoch.
	 */
	private Long timeLongValue;

	private Integer serialize;

	private String executionTime;

	private ValuationEnum valuation;

	private ValuationEnum initialValuation;

	private String testComment;

	private String valuationComment;

	/**
	 * State code tested by isAnalysed; setAnalysed(false) sets it to null.
	 */
	private Integer state;

	private Blob logfile;

	/**
	 * Read through getGrp, which initializes it before returning it; hasRightsTo delegates all
	 * access checks to it.
	 */
	private Grp grp;//:= Parent Gruppe

	private Set<Metadata> metadatas;
	private Set<Attachment> attachments;
	private Set<Testrunitem> testrunitems;
	private Set<Subtest> subtests;
	private Set<Measuredata> measuredatas;
	private Set<Measurement> measurements;
	private Set<Error> errors;

	private Set<ValuationHistory> history;

	/**
	 * Starts every child collection as an empty HashSet through the write accessors, so the add
	 * and remove methods can use the sets at once; only a setter given null brings back a null
	 * set.
	 */
	public Test()
	{
		$cglib_write_metadatas(new HashSet<Metadata>(0));
		$cglib_write_attachments(new HashSet<Attachment>(0));
		$cglib_write_testrunitems(new HashSet<Testrunitem>(0));
		$cglib_write_subtests(new HashSet<Subtest>(0));
		$cglib_write_measuredatas(new HashSet<Measuredata>(0));
		$cglib_write_measurements(new HashSet<Measurement>(0));
		$cglib_write_errors(new HashSet<Error>(0));
		$cglib_write_history(new HashSet<ValuationHistory>(0));
	}

	public void addAttachment(Attachment attachment)
	{
		$cglib_read_attachments().add(attachment);
		// Runs before setTest(this), because afterwards getTest() would return this test and the
		// check could no longer see that the attachment came from another test; with no previous
		// test or the same id, the subtest link is kept.
		if (attachment.getTest() != null && attachment.getTest().getId() != getId())
			attachment.setSubtest(null); //we want either the Test or the Subtest Attachment, null the Subtest of the Attachment to be sure
		attachment.setTest(this);
	}

	/**
	 * Takes the attachment out of this test's set and clears both its test and subtest links, so
	 * it belongs to neither afterwards.
	 */
	public void removeAttachment(Attachment attachment)
	{
		$cglib_read_attachments().remove(attachment);
		attachment.setSubtest(null);
		attachment.setTest(null);

	}

	/**
	 * Each add method puts the child in this test's set and then points the child back at this
	 * test; the remove methods undo both sides, so callers should use them rather than change the
	 * sets alone.
	 */
	public void addMetadata(Metadata metadata)
	{
		$cglib_read_metadatas().add(metadata);
		metadata.setTest(this);
	}

	public void removeMetadata(Metadata metadata)
	{
		$cglib_read_metadatas().remove(metadata);
		metadata.setTest(null);
	}

	public Set<Error> getErrors()
	{
		return $cglib_read_errors();
	}

	public void setErrors(Set<Error> errors)
	{
		$cglib_write_errors(errors);
	}

	public Set<Measuredata> getMeasuredatas()
	{
		return $cglib_read_measuredatas();
	}

	public void setMeasuredatas(Set<Measuredata> measuredatas)
	{
		$cglib_write_measuredatas(measuredatas);
	}

	public Set<Measurement> getMeasurements()
	{
		return $cglib_read_measurements();
	}

	public void setMeasurements(Set<Measurement> measurements)
	{
		$cglib_write_measurements(measurements);
	}

	public void addTestrunitem(Testrunitem item)
	{
		$cglib_read_testrunitems().add(item);
		item.setTest(this);
	}

	public void removeTestrunitem(Testrunitem item)
	{
		$cglib_read_testrunitems().remove(item);
		item.setTest(null);
	}

	public void addSubtest(Subtest subtest)
	{
		$cglib_read_subtests().add(subtest);
		subtest.setTest(this);
	}

	public void removeSubtest(Subtest subtest)
	{
		$cglib_read_subtests().remove(subtest);
		subtest.setTest(null);
	}

	/**
	 * Returns the name of this test.
	 * 
	 * @return A String containing the name.
	 */
	public String getName()
	{
		return $cglib_read_name();
	}

	public void setName(String name)
	{
		$cglib_write_name(name);
	}

	/**
	 * Returns "" instead of null, so callers need no null check; getTestCaseId, getTestComment and
	 * getValuationComment do the same, reading through the accessor twice.
	 */
	public String getDescription()
	{
		if ($cglib_read_description() == null)
			return "";
		return $cglib_read_description();
	}

	public void setDescription(String description)
	{
		$cglib_write_description(description);
	}

	public String getTestCaseId()
	{
		if ($cglib_read_testCaseId() == null)
			return "";
		return $cglib_read_testCaseId();
	}

	public void setTestCaseId(String testCaseId)
	{
		$cglib_write_testCaseId(testCaseId);
	}

	/**
	 * A missing time yields Date(0), the epoch, rather than null.
	 */
	public Date getTime()
	{
		if (getTimeLongValue() == null)
			return new Date(0l);
		return new Date($cglib_read_timeLongValue());
	}

	/**
	 * time must not be null, since its getTime() is called directly; it is stored as epoch
	 * milliseconds.
	 */
	public void setTime(Date time)
	{
		this.$cglib_write_timeLongValue(time.getTime());
	}

	/**
	 * @return the executionTime
	 */
	public String getExecutionTime()
	{
		return $cglib_read_executionTime();
	}

	/**
	 * @param executionTime the executionTime to set
	 */
	public void setExecutionTime(String executionTime)
	{
		$cglib_write_executionTime(executionTime);
	}

	public ValuationEnum getValuation()
	{
		return $cglib_read_valuation();
	}

	public void setValuation(ValuationEnum valuation)
	{
		$cglib_write_valuation(valuation);
	}

	public ValuationEnum getInitialValuation()
	{
		return $cglib_read_initialValuation();
	}

	public void setInitialValuation(ValuationEnum initialValuation)
	{
		$cglib_write_initialValuation(initialValuation);
	}

	public String getTestComment()
	{
		if ($cglib_read_testComment() == null)
			return "";
		return $cglib_read_testComment();
	}

	public void setTestComment(String testComment)
	{
		$cglib_write_testComment(testComment);
	}

	public Set<Attachment> getAttachments()
	{
		return $cglib_read_attachments();
	}

	public void setAttachments(Set<Attachment> attachments)
	{
		$cglib_write_attachments(attachments);
	}

	public Set<Metadata> getMetadatas()
	{
		return $cglib_read_metadatas();
	}

	public void setMetadatas(Set<Metadata> metadatas)
	{
		$cglib_write_metadatas(metadatas);
	}

	public Set<Testrunitem> getTestrunitems()
	{
		return $cglib_read_testrunitems();
	}

	public void setTestrunitems(Set<Testrunitem> testrunitems)
	{
		$cglib_write_testrunitems(testrunitems);
	}

	public Set<Subtest> getSubtests()
	{
		return $cglib_read_subtests();
	}

	public void setSubtests(Set<Subtest> subtests)
	{
		$cglib_write_subtests(subtests);
	}

	public void addMeasuredata(Measuredata measuredata)
	{
		$cglib_read_measuredatas().add(measuredata);
		measuredata.setTest(this);
	}

	public void removeMeasuredata(Measuredata measuredata)
	{
		$cglib_read_measuredatas().remove(measuredata);
		measuredata.setTest(null);
	}

	/**
	 * Hibernate.initialize forces a lazily loaded group proxy to load before the group is
	 * returned; the field is then read again through the accessor.
	 */
	public Grp getGrp()
	{
		Hibernate.initialize($cglib_read_grp());
		return $cglib_read_grp();
	}

	public void setGrp(Grp grp)
	{
		$cglib_write_grp(grp);
	}

	public Blob getLogfile()
	{
		return $cglib_read_logfile();
	}

	public void setLogfile(Blob logfile)
	{
		$cglib_write_logfile(logfile);
	}

	public Long getTimeLongValue()
	{
		return $cglib_read_timeLongValue();
	}

	public void setTimeLongValue(Long timeLongValue)
	{
		$cglib_write_timeLongValue(timeLongValue);
	}

	public Integer getSerialize()
	{
		return $cglib_read_serialize();
	}

	public void setSerialize(Integer serialize)
	{
		$cglib_write_serialize(serialize);
	}

	/**
	 * Looks up a Test with this entity's id through the given session and casts the result to
	 * Test.
	 */
	@Override
	public Test reload(DbSession s)
	{
		return (Test) s.get(Test.class, getId());
	}

	/**
	 * Has no rules of its own: the answer is whatever the parent group returns for the same
	 * session, user and right kind. With no group, getGrp returns null and the call on it throws
	 * NullPointerException.
	 */
	@Override
	protected boolean hasRightsTo(DbSession s, Userrole user, AuthorizationKind rightsKind)
	{
		// get grp
		Grp g = getGrp();
		// check grp
		return g.hasRightsTo(s, user, rightsKind);
	}

	/**
	 * Joins the toString of each history entry with no separator, in the set's iteration order; an
	 * empty set gives "". It reads the field directly, so unlike getHistory it does not replace a
	 * null set, and a null set makes the loop throw NullPointerException.
	 */
	@Deprecated()
	public String getValuationHistory()
	{
		String historyString = "";
		for (ValuationHistory item : (Set<ValuationHistory>) $cglib_read_history())
			historyString += item.toString();
		return historyString;
	}

	/**
	 * A null or empty string is ignored. Otherwise entries are split on the platform line
	 * separator and fields on ";". Field 0 is the time (yyyy-MM-dd HH:mm:ss), fields 1 to 4 are
	 * user name, valuation comment, old valuation and new valuation; for example, "x;u;c;a;b"
	 * yields five parts. An entry with fewer than five parts throws
	 * ArrayIndexOutOfBoundsException. Each entry is added to the history of this test; saving it
	 * is up to the caller.
	 */
	@Deprecated()
	public void setValuationHistory(String history)
	{
		if (history == null || history.equals(""))
			return;

		//split history string into entries and handle each one of them
		for (String entry : history.split(System.lineSeparator()))
		{
			// Each line becomes a new ValuationHistory object, added even if an equal-looking line
			// came before.
			ValuationHistory hentry = new ValuationHistory();

			//split entry into the single components
			String[] entryParts = entry.split(";");
			try
			{
				// A new SimpleDateFormat is made per entry; an unparsable time falls back to the
				// current moment, and the entry is still added.
				hentry.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(entryParts[0]));
			} catch (ParseException e)
			{
				hentry.setTime(new Date());
			}
			hentry.setUsername(entryParts[1]);
			hentry.setValuationComment(entryParts[2]);
			// Fields 3 and 4 are valuation names matched to ValuationEnum without regard to case.
			hentry.setOldvaluation(ValuationEnum.valueOfIgnoreCase(entryParts[3]));
			hentry.setNewvaluation(ValuationEnum.valueOfIgnoreCase(entryParts[4]));
			hentry.setTest(this);
			// getHistory is used so a null history set is replaced by an empty one before adding.
			getHistory().add(hentry);
		}

	}

	/**
	 * Replaces a null history with an empty HashSet and stores it through the write accessor, so
	 * callers always get a set they can add to.
	 */
	public Set<ValuationHistory> getHistory()
	{
		if ($cglib_read_history() == null)
			$cglib_write_history(new HashSet<ValuationHistory>());
		return $cglib_read_history();
	}

	public void setHistory(Set<ValuationHistory> history)
	{
		$cglib_write_history(history);
	}

	public Integer getState()
	{
		return $cglib_read_state();
	}

	public void setState(Integer state)
	{
		$cglib_write_state(state);
	}

	/**
	 * True only when the state equals STATE_ANALYSED; calling equals on the constant makes a null
	 * state give false instead of throwing.
	 */
	@Override
	public boolean isAnalysed()
	{
		return STATE_ANALYSED.equals(getState());
	}

	/**
	 * false stores null rather than another code, so any earlier state value is cleared, whatever
	 * it was.
	 */
	@Override
	public void setAnalysed(boolean analysed)
	{
		setState(analysed ? STATE_ANALYSED : null);
	}

	/**
	 * @return the valuationComment
	 */
	public String getValuationComment()
	{
		if ($cglib_read_valuationComment() == null)
			return "";
		return $cglib_read_valuationComment();
	}

	/**
	 * @param valuationComment the valuationComment to set
	 */
	public void setValuationComment(String valuationComment)
	{
		$cglib_write_valuationComment(valuationComment);
	}
}

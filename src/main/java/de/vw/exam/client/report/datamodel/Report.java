package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.util.ReportStatisticsCache;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.Hibernate;

/**
 * Report entity with its project, valuations and owned child collections. The constructor gives
 * every collection an empty set, so the add/remove helpers never meet a null set unless a setter
 * is passed null.
 */
public class Report extends ReportModelEntity implements Serializable, IState
{
	private static final long serialVersionUID = -6348156784248062013L;
	
	private String								name;
	private String								uuid;		//eindeutiger Identifikator
	private String								description;
	private String								datarepositoryLink;	// Link aufs Datenrepository 
	private Integer								version;
	private String								uuidSourceVersion; // uuid der Version von der aus dieser Inhalt dervierte.
	
	private Boolean								isProtected;
	private Boolean								isRunning;
	private Blob								logfile;
	private Long								timeLongValue;
	private Boolean								isCollection;
	private String 								testsuite;
	
	//TODO: Integer into own entity? ditto Statisticdataitems
	private Integer								state;
	
	
	/** die Referenz auf das Projekt wird für den Filter bei
	 * der Reportsuche gebraucht
	 */
	
	private Project								project;
	
	private ValuationEnum						valuation; // evtl. aus statistik berechnet
	private ValuationEnum						initialValuation;
	
	private Set<Teachdata>						teachdata;

	// TODO Add 1:1 reference on StatisticData here
	private Set<Statisticdataitem>				statisticdataitems;
	private Set<Attachment>						attachments;
	private Set<Measuredata>					measuredatas;
	private Set<Measurement>					measurements;
	private Set<Metadata>						metadatas;
	private Set<Modelmessage>					modelmessages;
	private Set<Grp>							grps;
	private Set<Error>							errors;
	
	// ---------------------------- GETTER - SETTER ----------------------------

	public Report()
	{
		super();

		// No comparator is given, so Teachdata elements must be mutually comparable when they are
		// added.
		setTeachdata(new TreeSet<Teachdata>());
		setStatisticdataitems(new HashSet<Statisticdataitem>(0));
		setAttachments(new HashSet<Attachment>(0));
		setMeasuredatas(new HashSet<Measuredata>(0));
		setMeasurements(new HashSet<Measurement>(0));
		setMetadatas(new HashSet<Metadata>(0));
		setModelmessages(new HashSet<Modelmessage>(0));
		setGrps(new HashSet<Grp>(0));
		setErrors(new HashSet<Error>(0));
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String p_name)
	{
		this.name = p_name;
	}

	public String getDescription()
	{
		// Callers always get a non-null description.
		if (this.description == null)
		{
			return "";
		}
		
		return this.description;
	}

	public void setDescription(String p_description)
	{
		this.description = p_description;
	}

	public String getDatarepositoryLink()
	{
		return datarepositoryLink;
	}

	public void setDatarepositoryLink(String datarepositoryLink)
	{
		this.datarepositoryLink = datarepositoryLink;
	}

	public String getUuidSourceVersion()
	{
		return uuidSourceVersion;
	}

	public void setUuidSourceVersion(String uuidSourceVersion)
	{
		this.uuidSourceVersion = uuidSourceVersion;
	}

	public Boolean getProtected()
	{
		return this.isProtected;
	}

	/** return the result of getProtected() */
	@Deprecated
	public Boolean getProtected_()
	{
		return getProtected();
	}
	
	public void setProtected(Boolean p_isProtected)
	{
		this.isProtected = p_isProtected;
	}

	/** set the parameter for setProtected() */
	@Deprecated
	public void setProtected_(Boolean p_isProtected)
	{
		setProtected(p_isProtected);
	}

	public Boolean getIsRunning()
	{
		return this.isRunning;
	}

	public void setIsRunning(Boolean p_isRunning)
	{
		this.isRunning = p_isRunning;
	}

	public String getUuid()
	{
		return this.uuid;
	}

	public void setUuid(String p_uuid)
	{
		this.uuid = p_uuid;
	}

	public Integer getVersion()
	{
		return this.version;
	}

	public void setVersion(Integer p_version)
	{
		this.version = p_version;
	}

	public Set<Attachment> getAttachments()
	{
		return this.attachments;
	}

	public void setAttachments(Set<Attachment> p_attachments)
	{
		this.attachments = p_attachments;
	}

	public void addAttachment(Attachment p_attachment)
	{
		// Each add/remove helper updates both sides of the association. remove also sets the
		// child's report to null.
		this.attachments.add(p_attachment);
		p_attachment.setReport(this);
	}

	public void removeAttachment(Attachment p_attachment)
	{
		this.attachments.remove(p_attachment);
		p_attachment.setReport(null);
	}

	public Set<Statisticdataitem> getStatisticdataitems()
	{
		return statisticdataitems;
	}

	public void setStatisticdataitems(Set<Statisticdataitem> statisticdataitems)
	{
		this.statisticdataitems = statisticdataitems;
	}

	public void addStatisticdataitem(Statisticdataitem statisticdataitem)
	{
		this.statisticdataitems.add(statisticdataitem);
		statisticdataitem.setReport(this);
	}

	public void removeStatisticdataitem(Statisticdataitem statisticdataitem)
	{
		this.statisticdataitems.remove(statisticdataitem);
		statisticdataitem.setReport(null);
	}

	public Set<Metadata> getMetadatas()
	{
		return this.metadatas;
	}

	public void setMetadatas(Set<Metadata> p_metadatas)
	{
		this.metadatas = p_metadatas;
	}

	public void addMetadata(Metadata p_metadata)
	{
		this.metadatas.add(p_metadata);
		p_metadata.setReport(this);
	}

	public void removeMetadata(Metadata p_metadata)
	{
		this.metadatas.remove(p_metadata);
		p_metadata.setReport(null);
	}

	public Set<Modelmessage> getModelmessages()
	{
		return this.modelmessages;
	}

	public void setModelmessages(Set<Modelmessage> p_modelmessages)
	{
		this.modelmessages = p_modelmessages;
	}

	public void addModelmessage(Modelmessage p_modelmessage)
	{
		this.modelmessages.add(p_modelmessage);
		p_modelmessage.setReport(this);
	}

	public void removeModelmessage(Modelmessage p_modelmessage)
	{
		this.modelmessages.remove(p_modelmessage);
		p_modelmessage.setReport(null);
	}

	public Set<Grp> getGrps()
	{
		return this.grps;
	}

	public void setGrps(Set<Grp> p_grps)
	{
		this.grps = p_grps;
	}

	public void addGrp(Grp p_grp)
	{
		this.grps.add(p_grp);
		p_grp.setReport(this);
	}

	public void removeGrp(Grp p_grp)
	{
		this.grps.remove(p_grp);
		p_grp.setReport(null);
	}

	public Set<Measuredata> getMeasuredatas()
	{
		return measuredatas;
	}

	public void setMeasuredatas(Set<Measuredata> measuredatas)
	{
		this.measuredatas = measuredatas;
	}
	
	public Set<Measurement> getMeasurements()
	{
		return measurements;
	}

	public void setMeasurements(Set<Measurement> measurements)
	{		
		this.measurements = measurements;
	}

	public void addMeasuredata(Measuredata p_measuredata)
	{
		this.measuredatas.add(p_measuredata);
		p_measuredata.setReport(this);
	}

	public void removeMeasuredata(Measuredata p_measuredata)
	{
		this.measuredatas.remove(p_measuredata);
		p_measuredata.setReport(null);
	}

	public Set<Error> getErrors()
	{
		return this.errors;
	}

	public void setErrors(Set<Error> p_errors)
	{
		this.errors = p_errors;
	}

	public Project getProject()
	{
		// This forces a lazy project reference to be loaded before it is returned. getProjectPath
		// and hasRightsTo depend on this.
		Hibernate.initialize(project);
		return this.project;
	}

	public void setProject(Project p_project)
	{
		this.project = p_project;
	}

	public Blob getLogfile()
	{
		return logfile;
	}

	public void setLogfile(Blob logfile)
	{
		this.logfile = logfile;
	}

	public Date getTime()
	{
		
		if (getTimeLongValue() == null) {
			// A missing time is reported as the epoch rather than null.
			return new Date(0l);
		}
		return new Date(getTimeLongValue());
	}

	public void setTime(Date p_time)
	{
		// p_time must not be null.
		setTimeLongValue(p_time.getTime());
	}

	public Long getTimeLongValue()
	{
		return timeLongValue;
	}

	public void setTimeLongValue(Long timeLongValue)
	{
		this.timeLongValue = timeLongValue;
	}

	/**
	 * @return the path (hierarchy) of this report's project below the root project, with '.' as separator;
	 *         an empty string if there is no project or no parent project
	 */
	public String getProjectPath()
	{
		StringBuffer l_buf = null;		
		Project l_parent = getProject();
		int l_index;
		
		if (l_parent != null)
		{
			l_buf = new StringBuffer();
			l_buf.append(l_parent.getName());
			
			while (l_parent.getParent() != null)
			{
				l_parent = l_parent.getParent();
				
				l_buf.insert(0, ".");
				l_buf.insert(0, l_parent.getName());
			}
			// drop the root project's name
			l_index = l_buf.indexOf(".");
			
			if (l_index > -1)
			{
				l_index++;
				
				return l_buf.substring(l_index);
			}
			else
			{
				return "";
			}
		}
		
		return "";
	}

	@Override
	public Report reload(DbSession session)
	{
		// Loads this report again by id through the given session.
		return (Report) session.get(Report.class, this.getId());
	}

	/**
	 * Calculates the valuation counts.
	 * 
	 * @param includeAdminCases
	 * @return the valuation counts [INFO, PASS, OPEN, FAIL, ERROR]
	 */
	public int[] getValuationCounts(boolean includeAdminCases){
		
		return calculateValuationCounts(includeAdminCases);
		
	}
		
	/**
	 * Same as {@link #getValuationCounts(boolean)} but either use results from cache or re-calculate them.
	 * <br>Re-calculated results are stored in the cache.
	 * 
	 * @param force forces re-calculation 
	 * @param includeAdminCases
	 * @return the valuation counts [INFO, PASS, OPEN, FAIL, ERROR]
	 */
	public int[] getCachedValuationCounts(boolean force, boolean includeAdminCases) {
		
		int [] valuations = null;
		// The cache key is the connection's unique key, '#', the report id, '#' and
		// includeAdminCases, so each kind of count has its own entry.
		String key = this.getDbConnection().getUniqueKey() + '#' + this.getId().toString() + '#';
		
		if (force == false) {
			valuations = ReportStatisticsCache.getInstance().getStatistics(key + includeAdminCases);
		}
		
		// This is also reached when force is true. Both kinds of count are calculated together and
		// replace any earlier cache entries for this report.
		if (valuations == null) {
			valuations = calculateValuationCounts(includeAdminCases);
			//transfer results to cache:
			ReportStatisticsCache.getInstance().addStatistics(key + includeAdminCases, valuations);
			ReportStatisticsCache.getInstance().addStatistics(key + !includeAdminCases, calculateValuationCounts(!includeAdminCases));
		}
		
		return valuations;
		
	}
	
	/**
	 * Cache operation: Checks whether this Report has valuations in cache.
	 * 
	 * @return <code>true</code> if this Report has cached valuations; <code>false</code> otherwise.
	 */
	public boolean hasCachedValuations() {
		// This key must stay identical to one built in getCachedValuationCounts, or the lookup
		// will never find the stored counts. Both kinds of count are cached together.
		return ReportStatisticsCache.getInstance().getStatistics(this.getDbConnection().getUniqueKey() + '#' + this.getId().toString() + '#' + true) != null;
	}
	
	/**
	 * Internal use only.
	 */
	private int[] calculateValuationCounts(boolean includeAdminCases) {
		
		int 	info = 0;
		int 	pass = 0;
		int 	open = 0;
		int 	fail = 0;
		int 	error = 0;
				
		for (final Grp g : this.getGrps()){
			for (final Test t : g.getTests()){
				
				//log warning if valuation is null:
				if (t.getValuation() == null) {
					Log.logger(this).warn("Test '" + t.getName() + "' has no valuation.");
					continue;
				}
				
				if (t instanceof AdminTest == true && !includeAdminCases) {
					continue;
				}
								
				// Array order is [info, pass, open, fail, error]. For example, the tests PASS,
				// PASS, FAIL and one with a null valuation give {0, 2, 0, 1, 0}.
				switch (t.getValuation()){
					case INFO: ++info; break;
					case PASS: ++pass; break;
					case OPEN: ++open; break;
					case FAIL: ++fail; break;
					case ERROR: ++error; break;
					// Any other enum constant is counted as INFO.
					default: ++info;
				}
				
			}
		}
		
		return new int[] {info, pass, open, fail, error};
		
	}

	@Override
	protected boolean hasRightsTo(DbSession session, Userrole user,	AuthorizationKind kind)
	{
		// Rights come entirely from the owning project. There is no per-report check.
		return getProject().hasRightsTo(session, user, kind);
	}

	public Boolean getIsCollection()
	{
		return isCollection;
	}
	
	public boolean isCollection() {
		// A null flag counts as not a collection.
		return Boolean.TRUE.equals(getIsCollection());
	}

	public void setIsCollection(Boolean isCollection)
	{
		this.isCollection = isCollection;
	}
	
	public String getTestsuite()
	{
		return testsuite;
	}
	
	public void setTestsuite(String testsuite)
	{
		this.testsuite = testsuite;
	}

	public Set<Teachdata> getTeachdata()
	{
		return teachdata;
	}

	public void setTeachdata(Set<Teachdata> teachdata)
	{
		this.teachdata = teachdata;
	}

	/**
	 * This returns the first element in iteration order. With the TreeSet from the constructor,
	 * that is the smallest element.
	 */
	public Teachdata getTeachData()
	{
		if (this.teachdata.iterator().hasNext()) {
			return this.teachdata.iterator().next();
		}
		return null;
	}

	public void setTeachdata(Teachdata teachdata)
	{
		// This replaces the whole set with one holding at most one entry. Passing null leaves it
		// empty.
		this.teachdata = new HashSet<Teachdata>();
		if (teachdata != null) {
			this.teachdata.add(teachdata);
		}
	}

	public Integer getState()
	{
		return state;
	}

	public void setState(Integer state)
	{
		this.state = state;
	}

	@Override
	public boolean isAnalysed()
	{
		// Calling equals on the constant makes a null state read as not analysed.
		return IState.STATE_ANALYSED.equals(getState());
	}

	@Override
	public void setAnalysed(boolean analysed)
	{
		// Passing false clears the state to null, which also drops any non-analysed state value
		// that was stored.
		setState(analysed ? IState.STATE_ANALYSED : null);
	}

	public ValuationEnum getValuation()
	{
		return valuation;
	}

	public void setValuation(ValuationEnum valuation)
	{
		this.valuation = valuation;
	}

	public ValuationEnum getInitialValuation()
	{
		return initialValuation;
	}

	public void setInitialValuation(ValuationEnum initialValuation)
	{
		this.initialValuation = initialValuation;
	}
}

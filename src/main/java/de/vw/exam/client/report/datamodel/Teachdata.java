/*
 * Groups a set of Teachdataitem entries under a test suite string and ties them to a report,
 * keeping both sides of the item link in step. Every property access goes through a
 * $cglib_read_/$cglib_write_ pair. Each pair passes the access to an InterceptFieldCallback when
 * one is installed and otherwise reads or writes the field directly. Permission checks are not
 * decided here but handed to the owning report.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Teachdata extends ReportModelEntity implements Serializable, InterceptFieldEnabled {

	private static final long serialVersionUID=-8868547699759546260L;

	private String testsuite;
	private Report report;

	/**
	 * Starts as an empty HashSet in the constructor, so add and remove work on a fresh instance;
	 * setItems can replace it with any set, null included.
	 */
	private Set<Teachdataitem> items;

	public Teachdata() {
		$cglib_write_items(new HashSet<Teachdataitem>(0));
	}

	public String getTestsuite() {
		return $cglib_read_testsuite();
	}

	public void setTestsuite(String testsuite) {
		$cglib_write_testsuite(testsuite);
	}

	public Set<Teachdataitem> getItems() {
		return $cglib_read_items();
	}

	public void setItems(Set<Teachdataitem> items) {
		$cglib_write_items(items);
	}
	
	/**
	 * Links both directions: the item joins the set, then is pointed back at this object, so the
	 * link reads the same from either side.
	 */
	public void addTeachdataitem(Teachdataitem teachdataitem) {
		$cglib_read_items().add(teachdataitem);
		teachdataitem.setTeachdata(this);
	}
	
	/**
	 * The back-reference is cleared even when the item was not in the set, so an unrelated item
	 * passed here loses its owner too.
	 */
	public void removeTeachdataitems(Teachdataitem teachdataitem) {
		$cglib_read_items().remove(teachdataitem);
		teachdataitem.setTeachdata(null);

	}

	public Report getReport() {
		return $cglib_read_report();
	}

	public void setReport(Report report) {
		$cglib_write_report(report);
	}

	@Override
	public Teachdata reload(DbSession hnSession) {
		return (Teachdata)hnSession.get(Teachdata.class, getId());
	}
	
	@Override
	protected boolean hasRightsTo(DbSession hnSession, Userrole hrUser, AuthorizationKind hkKind) {
		
		// Needs a report to be set, since it is dereferenced here; the answer is whatever the
		// report decides for the same session, user and kind.
		return getReport().hasRightsTo(hnSession,hrUser,hkKind);
	}
	
	
	/**
	 * Transient, so it is dropped on Java serialization, and every read and write falls back to
	 * plain field access until a callback is set again.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;
	@Override
	public InterceptFieldCallback getInterceptFieldCallback() {
	return interceptFieldCallback;
	}

	public void setInterceptFieldCallback(InterceptFieldCallback cb) {
		interceptFieldCallback = cb;
	}

	public String $cglib_read_testsuite() {
		String s = this.testsuite;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		// Without a callback the stored value is returned; with one, the callback's result is
		// returned instead and the field itself stays unchanged.
		return cb == null ? s : (String) cb.readObject(this, "testsuite", s);
	}

	public void $cglib_write_testsuite(String v) {
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.testsuite = cb == null ? v : (String) cb.writeObject(this, "testsuite",
				this.testsuite, v);
	}

	public Report $cglib_read_report() {
		Report r = this.report;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		return cb == null ? r : (Report) cb.readObject(this, "report", r);
	}

	public void $cglib_write_report(Report v) {
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.report = cb == null ? v : (Report) cb.writeObject(this, "report",
				this.report, v);
	}

	public Set $cglib_read_items() {
		Set i = this.items;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		return cb == null ? i : (Set) cb.readObject(this, "items", i);
	}

	public void $cglib_write_items(Set v) {
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.items = cb == null ? v : (Set) cb.writeObject(this, "items", this.items,
				v);
	}

}

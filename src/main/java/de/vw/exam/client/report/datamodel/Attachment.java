/*
 * Holds a named binary attachment that can belong to a test, a subtest or a report, as a
 * persistable report model entity. Plain getters and setters carry its state, reload fetches a
 * fresh copy by id through a database session, and the rights check defers to the owning report or
 * test.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.sql.Blob;

public class Attachment extends ReportModelEntity implements Serializable {
	private static final long serialVersionUID = -2322961258019100874L;
	private String name;
	private String description;
	private String uuid;
	private Blob attachData;
	private Test test;
	private Subtest subtest;
	private Report report;

	public Attachment() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		// A null description is returned as an empty string, so callers need no null check, while
		// the field itself stays null.
		return this.description == null ? "" : this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Blob getAttachData() {
		return this.attachData;
	}

	public void setAttachData(Blob attachData) {
		this.attachData = attachData;
	}

	public Test getTest() {
		return this.test;
	}

	public void setTest(Test test) {
		this.test = test;
	}

	public Subtest getSubtest() {
		return this.subtest;
	}

	public void setSubtest(Subtest subtest) {
		this.subtest = subtest;
	}

	public Report getReport() {
		return this.report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	@Override
	public Attachment reload(DbSession session) {
		// Fetches this entity again from the given session by its own id and casts the result to
		// Attachment.
		return (Attachment) session.get(Attachment.class, this.getId());
	}

	// Rights are taken from the owning report, else from the owning test
	@Override
	protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
		if (this.getReport() != null) return this.getReport().hasRightsTo(session, user, kind);
		if (this.getTest()!= null) return this.getTest().hasRightsTo(session, user, kind);
		// If neither a report nor a test is set, for example when only a subtest is linked, every
		// user gets every kind of access.
		return true;
	}
}

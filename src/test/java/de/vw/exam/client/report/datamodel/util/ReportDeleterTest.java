/*
 * Builds the full fixture report, deletes it through ReportDeleter with a listener registered, and
 * checks three results. The listener must have received the report's id exactly once, every table
 * the report owns must be empty, and the project must remain. The listener is removed in a finally
 * block; the second delete then shows that a removed listener hears nothing more.
 */
package de.vw.exam.client.report.datamodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J14: deleting a report tells the listeners and removes all the report owns.
 */
public class ReportDeleterTest {

	/**
	 * Tables that must hold no rows after the delete; the fixture creates at least one object of
	 * each kind, so a count of zero means the delete reached it.
	 */
	private static final String[] OWNED = { "report", "grp", "test", "subtest", "attachment", "error", "metadata",
			"metadataitem", "modelmessage", "statisticdataitem", "measuredata", "measurement", "measureview",
			"signalsystem", "signalview", "tracecursor", "signal", "teachdata", "teachdataitem", "testrunitem",
			"valuationhistory" };

	private DbConnection connection;

	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("delete");
	}

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@Test
	public void theListenersHearTheIdAndEverythingTheReportOwnsIsGone() throws Exception {
		Report first = build();
		List<Long> heard = new ArrayList<Long>();
		// A method reference records every id the deleter passes to the listener.
		IReportDeleteListener listener = heard::add;
		ReportDeleter.addListener(listener);
		try {
			ReportDeleter.delete(first);
		} finally {
			ReportDeleter.removeListener(listener);
		}
		assertEquals(List.of(first.getId()), heard);
		for (String table : OWNED) {
			assertEquals(table, 0, TestSupport.count(connection, table));
		}
		assertTrue(TestSupport.count(connection, "project") > 0);

		// A second report is deleted after the listener is gone: the heard list keeps its single
		// id and the report table is empty again.
		ReportDeleter.delete(build());
		assertEquals(1, heard.size());
		assertEquals(0, TestSupport.count(connection, "report"));
	}

	/**
	 * Each call builds a complete fixture report and commits it in its own session.
	 */
	private Report build() throws Exception {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Report report = ReportFixture.build(session, ProjectHome.getRootProject(session));
		session.commitTransaction();
		return report;
	}
}

/*
 * setUp saves a root project, a "source" and a "destination" under it, and a ReportFixture report
 * in "source", all in one transaction. Each test runs CopyUtil on these, then reads the result
 * back by id in a new session. The fields keep the instances from the seeding session, so tests
 * fetch them again by id when they need them inside another session.
 */
package de.vw.exam.client.report.datamodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.SubMonitor;
import org.junit.After;
import org.junit.Before;

/**
 * J13: copying reports and projects.
 */
public class CopyUtilTest {

	private DbConnection connection;
	private Project root;
	private Project source;
	private Project destination;
	private Report report;

	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("copy");
		DbSession session = connection.createSession();
		session.beginTransaction();
		root = ProjectHome.getRootProject(session);
		source = TestSupport.project(session, "source", root);
		destination = TestSupport.project(session, "destination", root);
		report = ReportFixture.build(session, source);
		session.commitTransaction();
	}

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@org.junit.Test
	public void anImportedReportHoldsTheSameContentUnderNewIds() throws Exception {
		// SubMonitor.convert(null, 100) gives a 100-tick monitor over no real progress monitor.
		Report copy = new CopyUtil().importReport(report, destination, SubMonitor.convert(null, 100));

		DbSession session = connection.createSession();
		session.beginTransaction();
		Report original = (Report) session.get(Report.class, report.getId());
		Report copied = (Report) session.get(Report.class, copy.getId());
		// describe of the original and of the copy must match, while their report and root-group
		// ids must differ.
		assertEquals(ReportFixture.describe(original), ReportFixture.describe(copied));
		assertNotEquals(original.getId(), copied.getId());
		assertNotEquals(ReportHome.getRootGroup(original).getId(), ReportHome.getRootGroup(copied).getId());
		// Only the length of the copy's uuid is checked here: 32 characters.
		assertEquals(32, copied.getUuid().length());
		assertEquals("destination", copied.getProject().getName());
		session.commitTransaction();
	}

	@org.junit.Test
	public void withSelectedTestsOnlyTheyAndTheirGroupsAreCopied() throws Exception {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Test third = null;
		// The last test named "third" is kept. If there were none, third would stay null and
		// Set.of(null) below would throw NullPointerException.
		for (Test test : ReportHome.findTestByReport(report, session)) {
			if (test.getName().equals("third")) {
				third = test;
			}
		}
		session.commitTransaction();

		Report copy = new CopyUtil().importReport(report, Set.of(third), destination, SubMonitor.convert(null, 100));

		session = connection.createSession();
		session.beginTransaction();
		Report copied = (Report) session.get(Report.class, copy.getId());
		assertEquals(List.of("third"), names(ReportHome.findTestByReport(copied, session)));
		List<String> groups = new ArrayList<String>();
		for (Grp group : copied.getGrps()) {
			groups.add(group.getName());
		}
		// Sorting by natural order keeps the check independent of the order getGrps returns.
		groups.sort(null);
		// Only the group path down to "third" is copied: "first group" and "root".
		assertEquals(List.of("first group", "root"), groups);
		session.commitTransaction();
	}

	@org.junit.Test
	public void aProjectIsCopiedWithItsReportsAndChildProjects() throws Exception {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Project child = TestSupport.project(session, "child", (Project) session.get(Project.class, source.getId()));
		Report childReport = TestSupport.report(session, "child report", child);
		// The child report gets only a root group.
		TestSupport.group(session, childReport, null, "root", 0);
		Project target = (Project) session.get(Project.class, destination.getId());
		session.commitTransaction();

		assertTrue(new CopyUtil().copyProject(source, target, SubMonitor.convert(null, 100)));

		session = connection.createSession();
		session.beginTransaction();
		// "destination" had no children before the copy, so its first child is the copied
		// "source".
		Project copied = ((Project) session.get(Project.class, destination.getId())).getChildren().iterator().next();
		assertEquals("source", copied.getName());
		assertEquals(List.of("full"), reportNames(copied));
		Project copiedChild = copied.getChildren().iterator().next();
		assertEquals("child", copiedChild.getName());
		assertEquals(List.of("child report"), reportNames(copiedChild));
		// The fixture report and "child report", plus a copy of each, make 4.
		assertEquals(4, ReportHome.findAll(session).size());
		session.commitTransaction();
	}

	@org.junit.Test
	public void aFailingImportLeavesNoPartialReport() throws Exception {
		CopyUtil copyUtil = new CopyUtil();
		// This successful import adds a second report, so once "gone" and "broken" are added and
		// "gone" is deleted, 3 remain.
		copyUtil.importReport(report, destination, SubMonitor.convert(null, 100));
		DbSession session = connection.createSession();
		session.beginTransaction();
		Report gone = TestSupport.report(session, "gone", (Project) session.get(Project.class, source.getId()));
		Report broken = TestSupport.report(session, "broken", (Project) session.get(Project.class, source.getId()));
		Grp group = TestSupport.group(session, broken, TestSupport.group(session, broken, null, "root", 0), "g", 1);
		Test test = TestSupport.test(session, group, new Test(), "t", ValuationEnum.PASS);
		Attachment empty = new Attachment();
		// Only a name is set, so this attachment has no data.
		empty.setName("without data");
		test.addAttachment(empty);
		session.save(empty);
		session.commitTransaction();
		ReportDeleter.delete(gone);
		// Counted after the delete, so the total includes the rows of "broken". The failed imports
		// must leave it unchanged.
		int rows = TestSupport.count(connection, "grp") + TestSupport.count(connection, "test");

		try {
			copyUtil.importReport(gone, destination, SubMonitor.convert(null, 100));
			fail("imported");
		} catch (NullPointerException e) {
			// a report deleted meanwhile fails before its copy exists: the earlier copy stays
		}
		// The deleted "gone" is not copied, so the count stays 3.
		assertEquals(3, TestSupport.count(connection, "report"));
		try {
			copyUtil.importReport(broken, destination, SubMonitor.convert(null, 100));
			fail("imported");
		} catch (NullPointerException e) {
			// the attachment has no data to copy
		}
		assertEquals(3, TestSupport.count(connection, "report"));
		// No groups or tests from the failed copy of "broken" are left behind.
		assertEquals(rows, TestSupport.count(connection, "grp") + TestSupport.count(connection, "test"));
	}

	private static List<String> names(List<Test> tests) {
		List<String> names = new ArrayList<String>();
		for (Test test : tests) {
			names.add(test.getName());
		}
		return names;
	}

	/**
	 * Lists the names of a project's reports in the order getReports returns them.
	 */
	private static List<String> reportNames(Project project) {
		List<String> names = new ArrayList<String>();
		for (Report report : project.getReports()) {
			names.add(report.getName());
		}
		return names;
	}
}

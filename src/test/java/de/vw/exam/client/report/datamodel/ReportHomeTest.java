/*
 * Checks the report finders against a small tree built in one shared session. The tree has a
 * project chain root, vehicle, brakes and three reports with different times. It also has groups
 * and tests ordered by their serialize values, and model messages with times and valuations. setUp
 * keeps the session open across commits, so a test can commit its fixture and start a new
 * transaction on the same session. Loaded-object checks use a second reader session. tearDown
 * closes the shared session before dropping the schema.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;


/**
 * J6, finding reports and tests, and J7, model messages.
 */
public class ReportHomeTest {

	private DbConnection connection;
	private DbSession session;

	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("reportHome");
		session = connection.createSession();
		// Turning off auto-close lets a test commit its fixture and call beginTransaction again on
		// the same session; tearDown must close it explicitly.
		session.setAutoCloseAtCommit(false);
		session.beginTransaction();
	}

	@After
	public void tearDown() {
		session.close();
		TestSupport.dropAndDisconnect(connection);
	}

	/**
	 * The fully qualified annotation is needed because this package has its own entity class named
	 * Test, which would clash with an import of org.junit.Test.
	 */
	@org.junit.Test
	public void findsReportsAndTests() {
		Project root = ProjectHome.getRootProject(session);
		Project vehicle = TestSupport.project(session, "vehicle", root);
		Project brakes = TestSupport.project(session, "brakes", vehicle);
		Report first = report("first", 1000L, brakes);
		Report newest = report("newest", 3000L, root);
		Report middle = report("middle", 2000L, root);
		// Under chassis, siblings carry serialize values: speed 2, inner 3 and pressure 4. The
		// test deep sits inside inner with 5.
		Grp top = group(first, null, "root", 0);
		Grp chassis = group(first, top, "chassis", 1);
		Test speed = test(chassis, "speed", "TC-1", 100L, 2);
		Grp inner = group(first, chassis, "inner", 3);
		Test pressure = test(chassis, "pressure", "TC-2", 200L, 4);
		Test deep = test(inner, "deep", "TC-3", 300L, 5);
		// The middle report gets a second speed test with the same test case id but time 400, so
		// the name and time lookups below must exclude it.
		test(group(middle, null, "root", 0), "speed", "TC-1", 400L, 1);
		session.commitTransaction();
		session.beginTransaction();

		// findAll is expected in insertion order (first, newest, middle), not by time.
		// findNewest(2) takes the highest times, 3000 then 2000.
		assertEquals(List.of(first, newest, middle), ReportHome.findAll(session));
		assertEquals(List.of(newest, middle), ReportHome.findNewest(2, session));
		// The nested test deep is included, so the lookup covers the whole group tree of the
		// report.
		assertEquals(List.of(speed, pressure, deep), ReportHome.findTestByReport(first, session));
		assertEquals(List.of(pressure), ReportHome.findTestByReportAndTestCaseId(first, "TC-2", session));
		// The window 50 to 150 holds only speed at 100. From 150 to 350 there is no speed test,
		// because pressure at 200 and deep at 300 have other names and middle's speed at 400 is
		// outside.
		assertEquals(List.of(speed), ReportHome.findTestByNameAndTimestamp(session, "speed", 50, 150));
		assertEquals(List.of(), ReportHome.findTestByNameAndTimestamp(session, "speed", 150, 350));
		assertEquals("r5.0a", ReportHome.findReportModelVersion(session));
		assertEquals("r5.0a", ReportHome.findReportModel(session).getSchemaversion());

		// A separate reader session loads fresh copies, so the path and name methods work on
		// reloaded data and not on the objects built above.
		DbSession reader = connection.createSession();
		reader.beginTransaction();
		Report loaded = (Report) reader.get(Report.class, first.getId());
		Grp loadedTop = ReportHome.getRootGroup(loaded);
		assertEquals(top.getId(), loadedTop.getId());
		// The project path joins the names below root with dots, which gives vehicle.brakes. A
		// report on root itself has an empty path.
		assertEquals("vehicle.brakes", loaded.getProjectPath());
		assertEquals("", ((Report) reader.get(Report.class, newest.getId())).getProjectPath());
		Test loadedDeep = (Test) reader.get(Test.class, deep.getId());
		// The scoped name is report, chassis, inner, deep; the top group's name, root, does not
		// appear in it.
		assertEquals("first.chassis.inner.deep", ReportHome.getFullscopedName(loadedDeep));
		List<String> order = new ArrayList<String>();
		// Groups and tests are merged by serialize value, so speed 2, inner 3 and pressure 4 come
		// back in that order.
		for (ReportModelEntity child : ((Grp) reader.get(Grp.class, chassis.getId())).getChildrenInOrder()) {
			order.add(child instanceof Grp ? ((Grp) child).getName() : ((Test) child).getName());
		}
		assertEquals(List.of("speed", "inner", "pressure"), order);
		reader.commitTransaction();
	}

	@org.junit.Test
	public void findsModelMessagesByReportTimeAndValuation() {
		Project root = ProjectHome.getRootProject(session);
		Report report = report("messages", 0L, root);
		Report other = report("other", 0L, root);
		// The report has PASS at 10, FAIL at 20 and FAIL at 30. The other report's FAIL at 20 must
		// never show up in its results.
		message(report, 10L, ValuationEnum.PASS);
		Modelmessage failed = message(report, 20L, ValuationEnum.FAIL);
		Modelmessage failedLater = message(report, 30L, ValuationEnum.FAIL);
		message(other, 20L, ValuationEnum.FAIL);
		session.commitTransaction();
		session.beginTransaction();

		// The window 15 to 35 keeps the messages at 20 and 30 and drops the PASS at 10.
		assertEquals(List.of(failed, failedLater), ReportHome.findModelMessagesForTest(report, 15, 35, session));
		assertTrue(ReportHome.hasModelMessagesForTest(report, 15, 25, ValuationEnum.FAIL, session));
		assertFalse(ReportHome.hasModelMessagesForTest(report, 15, 35, ValuationEnum.PASS, session));
		assertEquals(List.of(failed, failedLater),
				ReportHome.findModelMessagesWithValuation(report, ValuationEnum.FAIL, session));
		// The valuation checks ignore time, so the PASS at 10 counts here. No message has ERROR.
		assertTrue(ReportHome.hasModelMessagesWithValuation(report, ValuationEnum.PASS, session));
		assertFalse(ReportHome.hasModelMessagesWithValuation(report, ValuationEnum.ERROR, session));
	}

	@org.junit.Test
	public void removingAnUnsavedTestRemovesThatTest() {
		// Neither test has been saved. assertSame checks that the remaining element is the first
		// instance, not just any one test.
		Grp group = new Grp();
		Test first = new Test();
		Test second = new Test();
		group.addTest(first);
		group.addTest(second);
		group.removeTest(second);
		assertEquals(1, group.getTests().size());
		assertSame(first, group.getTests().get(0));
	}

	private Report report(String name, Long time, Project project) {
		Report report = TestSupport.report(session, name, project);
		report.setTimeLongValue(time);
		return report;
	}

	private Grp group(Report report, Grp parent, String name, int serialize) {
		return TestSupport.group(session, report, parent, name, serialize);
	}

	/**
	 * TestSupport creates the test with no valuation. The serialize value then sets its place
	 * among its group's children.
	 */
	private Test test(Grp group, String name, String testCaseId, Long time, int serialize) {
		Test test = TestSupport.test(session, group, new Test(), name, null);
		test.setTestCaseId(testCaseId);
		test.setTimeLongValue(time);
		test.setSerialize(serialize);
		return test;
	}

	private Modelmessage message(Report report, Long time, ValuationEnum valuation) {
		Modelmessage message = new Modelmessage();
		message.setName("message " + time);
		message.setTimeLongValue(time);
		message.setValuation(valuation);
		// The message is attached to its report before save, which is what lets the per-report
		// finders find it.
		report.addModelmessage(message);
		session.save(message);
		return message;
	}
}

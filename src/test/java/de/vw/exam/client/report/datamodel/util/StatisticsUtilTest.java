/*
 * Builds one project with a report holding five tests, two errors and a duration item, plus a
 * report with nothing in it. It then checks the valuation count arrays, their per-report cache,
 * and the figures StatisticsUtil derives from them. Each test gets a fresh project in setUp, which
 * tearDown drops, so no state carries over between tests. With the setup below, the arrays count
 * two PASS, one FAIL and the admin test's OPEN; the test without a valuation appears in no
 * position.
 */
package de.vw.exam.client.report.datamodel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.Error;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Statisticdataitem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import org.junit.After;
import org.junit.Before;

/**
 * J12: valuation counts, their cache and the statistics of a report.
 */
public class StatisticsUtilTest {

	private DbConnection connection;
	private Report report;
	/**
	 * A report with no groups, tests, errors or statistic items, used for the zero cases.
	 */
	private Report empty;

	/** Tests PASS, PASS, FAIL, an admin test OPEN and one without valuation; two errors. */
	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("statistics");
		DbSession session = connection.createSession();
		session.beginTransaction();
		report = TestSupport.report(session, "counted", ProjectHome.getRootProject(session));
		Grp root = TestSupport.group(session, report, null, "root", 0);
		Grp group = TestSupport.group(session, report, root, "group", 1);
		TestSupport.test(session, root, new Test(), "a", ValuationEnum.PASS);
		TestSupport.test(session, group, new Test(), "b", ValuationEnum.PASS);
		// Kept so the two errors below point at the FAIL test.
		Test failed = TestSupport.test(session, group, new Test(), "c", ValuationEnum.FAIL);
		TestSupport.test(session, group, new AdminTest(), "admin", ValuationEnum.OPEN);
		TestSupport.test(session, group, new Test(), "unvalued", null);
		for (int i = 0; i < 2; i++) {
			Error error = new Error();
			error.setName("error" + i);
			error.setReport(report);
			error.setTest(failed);
			session.save(error);
		}
		Statisticdataitem duration = new Statisticdataitem();
		duration.setLabel(" Total Test-Time: ");
		// getReportDuration later returns exactly this value for the report.
		duration.setValue("00:01:02:03");
		report.addStatisticdataitem(duration);
		session.save(duration);
		empty = TestSupport.report(session, "empty", ProjectHome.getRootProject(session));
		session.commitTransaction();
	}

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@org.junit.Test
	public void countsValuationsAndCachesThem() {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Report loaded = (Report) session.get(Report.class, report.getId());
		// With admin tests, the admin case's OPEN fills the third position; without them that
		// position drops to 0. The unvalued test is never counted, so the sums are 4 and 3 of the
		// 5 tests.
		assertArrayEquals(new int[] { 0, 2, 1, 1, 0 }, loaded.getValuationCounts(true));
		assertArrayEquals(new int[] { 0, 2, 0, 1, 0 }, loaded.getValuationCounts(false));
		// Counting directly leaves the cache empty; only the getCached call below fills it.
		assertFalse(loaded.hasCachedValuations());
		assertArrayEquals(new int[] { 0, 2, 0, 1, 0 }, loaded.getCachedValuationCounts(false, false));
		assertTrue(loaded.hasCachedValuations());
		// the cache keeps the counts with admin cases apart; force counts again
		assertArrayEquals(new int[] { 0, 2, 1, 1, 0 }, loaded.getCachedValuationCounts(false, true));
		assertArrayEquals(new int[] { 0, 2, 0, 1, 0 }, loaded.getCachedValuationCounts(false, false));
		// Gives the same admin-inclusive counts whatever the first argument is, so a recount
		// agrees with the cached value.
		assertArrayEquals(new int[] { 0, 2, 1, 1, 0 }, loaded.getCachedValuationCounts(true, true));
		session.commitTransaction();
	}

	@org.junit.Test
	public void statisticsOfADetachedReportAreReadThroughANewSession() {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Report detached = (Report) session.get(Report.class, report.getId());
		Report detachedEmpty = (Report) session.get(Report.class, empty.getId());
		// The session ends here, so the StatisticsUtil calls below get reports that are bound to
		// no open session.
		session.commitTransaction();

		assertEquals(1, StatisticsUtil.getValuation(detached, ValuationEnum.OPEN, true));
		// There is 1 FAIL among the 4 counted tests including admin ones: 1 / 4 * 100 = 25.0. The
		// unvalued test is not in the divisor.
		assertEquals(25.0, StatisticsUtil.getValuationPercentage(detached, ValuationEnum.FAIL, true), 1e-9);
		assertEquals("00:01:02:03", StatisticsUtil.getReportDuration(detached));
		// A report without a duration item yields the all-zero duration string.
		assertEquals("00:00:00:00", StatisticsUtil.getReportDuration(detachedEmpty));
		assertEquals(2, StatisticsUtil.getErrorNumber(detached));
		// A report with no counted tests gives 0.0.
		assertEquals(0.0, StatisticsUtil.getValuationPercentage(detachedEmpty, ValuationEnum.PASS, true), 1e-9);
	}
}

/*
 * Builds a three-level group tree under one report and drives ValuationUpdater against it,
 * checking the committed valuation of each group and of the report after every step. Valuations
 * merge from tests and child groups upward to the report. The tests show how far each entry point
 * propagates, that initial valuations change only when asked for, and that the report ignores the
 * root group's own values. They also show that updates which never reach the database end in
 * ConcurrentAccessException. Every read goes through load, so the asserts see only committed data.
 */
package de.vw.exam.client.report.datamodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import org.hibernate.StaleStateException;
import org.junit.After;
import org.junit.Before;

/**
 * J11: group valuations merge their children and tests, up to the report; a group that keeps
 * changing ends the update in a ConcurrentAccessException.
 */
public class ValuationUpdaterTest {

	private DbConnection connection;
	private Report report;
	private Grp root;
	private Grp outer;
	private Grp inner;
	/**
	 * The OPEN test of inner; setValuation rewrites it so that inner's merged valuation changes.
	 */
	private Test innerTest;

	/** root &gt; outer (a PASS test) &gt; inner (PASS, OPEN and an unvalued test) */
	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("valuations");
		DbSession session = connection.createSession();
		session.beginTransaction();
		report = TestSupport.report(session, "valued", ProjectHome.getRootProject(session));
		root = TestSupport.group(session, report, null, "root", 0);
		outer = TestSupport.group(session, report, root, "outer", 1);
		inner = TestSupport.group(session, report, outer, "inner", 2);
		TestSupport.test(session, outer, new Test(), "outerTest", ValuationEnum.PASS);
		TestSupport.test(session, inner, new Test(), "pass", ValuationEnum.PASS);
		innerTest = TestSupport.test(session, inner, new Test(), "open", ValuationEnum.OPEN);
		TestSupport.test(session, inner, new Test(), "unvalued", null);
		session.commitTransaction();
	}

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@org.junit.Test
	public void theRecursiveUpdateMergesUpToTheReport() throws Exception {
		// PASS merged with OPEN gives OPEN, and the unvalued test does not alter that, so OPEN
		// rises from inner through outer and root to the report.
		ValuationUpdater.instance.updateGroupValuationRecursive(inner.getId(), connection, false);
		assertValuations(ValuationEnum.OPEN, ValuationEnum.OPEN, ValuationEnum.OPEN, ValuationEnum.OPEN);
		// With false as the third argument, the initial valuations stay null.
		assertNull(load(Report.class, report).getInitialValuation());
		assertNull(load(Grp.class, inner).getInitialValuation());

		// Run again with true, the initial valuations are written too, for the report and for the
		// groups above inner.
		ValuationUpdater.instance.updateGroupValuationRecursive(inner.getId(), connection, true);
		assertEquals(ValuationEnum.OPEN, load(Report.class, report).getInitialValuation());
		assertEquals(ValuationEnum.OPEN, load(Grp.class, outer).getInitialValuation());

		// an unknown group changes nothing
		setValuation(ValuationEnum.FAIL);
		// The FAIL on the test is committed, but -1 matches no group, so every valuation still
		// reads OPEN.
		ValuationUpdater.instance.updateGroupValuationRecursive(-1L, connection, false);
		assertValuations(ValuationEnum.OPEN, ValuationEnum.OPEN, ValuationEnum.OPEN, ValuationEnum.OPEN);
	}

	@org.junit.Test
	public void withAConnectionOnlyTheGroupChangesWithASessionTheReportToo() throws Exception {
		ValuationUpdater.instance.updateGroupValuationRecursive(inner.getId(), connection, false);
		setValuation(ValuationEnum.FAIL);
		// Through a connection only inner itself is updated: it turns FAIL while outer, root and
		// the report keep the OPEN from the recursive run.
		ValuationUpdater.instance.updateGroupValuation(inner.getId(), connection);
		assertValuations(ValuationEnum.FAIL, ValuationEnum.OPEN, ValuationEnum.OPEN, ValuationEnum.OPEN);

		DbSession session = connection.createSession();
		session.beginTransaction();
		// Through a session the same call carries FAIL all the way up to the report.
		ValuationUpdater.instance.updateGroupValuation(inner.getId(), session);
		session.commitTransaction();
		assertValuations(ValuationEnum.FAIL, ValuationEnum.FAIL, ValuationEnum.FAIL, ValuationEnum.FAIL);
	}

	@org.junit.Test
	public void theReportValuationSkipsTheRootGroup() {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Grp group = (Grp) session.get(Grp.class, root.getId());
		// ERROR on root, both current and initial, would show up if the root were merged; the
		// expected FAIL and PASS show that it is left out.
		group.setValuation(ValuationEnum.ERROR);
		group.setInitialValuation(ValuationEnum.ERROR);
		((Grp) session.get(Grp.class, inner.getId())).setValuation(ValuationEnum.FAIL);
		((Grp) session.get(Grp.class, outer.getId())).setInitialValuation(ValuationEnum.PASS);
		Report loaded = (Report) session.get(Report.class, report.getId());
		// FAIL comes from inner and PASS from outer's initial valuation, both set in this session
		// before any commit.
		assertEquals(ValuationEnum.FAIL, ReportHome.calculateReportValuation(loaded));
		assertEquals(ValuationEnum.PASS, ReportHome.calculateReportInitialValuation(loaded));
		session.commitTransaction();
	}

	@org.junit.Test
	public void aGroupThatKeepsChangingEndsInAConcurrentAccessException() {
		// every update of the inner group hits no row, as if another client kept changing it
		TestSupport.execute(connection, "create function &SCHEMA.skip_update() returns trigger"
				+ " language plpgsql as $$ begin return null; end $$");
		// A PostgreSQL BEFORE UPDATE row trigger that returns null skips the row, so every update
		// of inner touches zero rows.
		TestSupport.execute(connection, "create trigger skip_inner before update on &SCHEMA.grp for each row"
				+ " when (old.id = " + inner.getId() + ") execute function &SCHEMA.skip_update()");
		try {
			ValuationUpdater.instance.updateGroupValuationRecursive(inner.getId(), connection, false);
			fail("no ConcurrentAccessException");
		} catch (ConcurrentAccessException e) {
			// The updater wraps Hibernate's stale-state failure instead of throwing it unchanged.
			assertTrue(e.getCause() instanceof StaleStateException);
		}
		TestSupport.execute(connection, "drop trigger skip_inner on &SCHEMA.grp");
		// No update of inner ever landed, so its valuation is still the null it had after setUp.
		assertNull(load(Grp.class, inner).getValuation());
	}

	/**
	 * Commits a new valuation for innerTest only; the groups keep their old values until an
	 * updater call.
	 */
	private void setValuation(ValuationEnum valuation) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		((Test) session.get(Test.class, innerTest.getId())).setValuation(valuation);
		session.commitTransaction();
	}

	private void assertValuations(ValuationEnum ofInner, ValuationEnum ofOuter, ValuationEnum ofRoot,
			ValuationEnum ofReport) {
		assertEquals(ofInner, load(Grp.class, inner).getValuation());
		assertEquals(ofOuter, load(Grp.class, outer).getValuation());
		assertEquals(ofRoot, load(Grp.class, root).getValuation());
		assertEquals(ofReport, load(Report.class, report).getValuation());
	}

	/**
	 * Uses a fresh session per read, committed before returning, so the result reflects the
	 * database and not an entity cached in another session.
	 */
	private <T> T load(Class<T> type, de.vw.exam.client.report.datamodel.model.ReportModelEntity entity) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		T loaded = type.cast(session.get(type, entity.getId()));
		session.commitTransaction();
		return loaded;
	}
}

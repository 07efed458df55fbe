/*
 * Static query helpers for reports, tests and model messages that bind positional parameters on
 * named queries of a given DbSession, plus in-memory walks over a Report's group tree. The query
 * methods only build, bind and run; the session and its transaction belong to the caller. Name
 * building, root lookup and valuation aggregation use only loaded objects. Both valuation methods
 * share one loop and differ only in which group attribute they read.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.math.BigInteger;
import java.util.List;
import java.util.function.Function;

import org.hibernate.HibernateException;
import org.hibernate.Query;

public class ReportHome {

	/**
	 * Only static helpers, so no instances are created.
	 */
	private ReportHome() {
	}

	public static List<Report> findAll(final DbSession session) {
		final List<Report> reports = session.getNamedQuery("findAllReports").list();

		return reports;
	}

	public static List<Test> findTestByNameAndTimestamp(final DbSession session, final String name,
			final long begin, final long end) {
		final Query query = session.getNamedQuery("findTestByNameAndTimestamp");
		query.setString(0, name);
		// The time bounds go in as BigInteger at positions 1 and 2, after the name at position 0.
		query.setBigInteger(1, BigInteger.valueOf(begin));
		query.setBigInteger(2, BigInteger.valueOf(end));

		return query.list();
	}

	public static List<Report> findNewest(final int rows, final DbSession session) {
		final Query query = session.getNamedQuery("findAllReportsOrderTimeDesc");
		// The cap keeps the first rows in whatever order the named query defines.
		query.setMaxResults(rows);
		final List<Report> results = query.list();
		return results;
	}

	public static String findReportModelVersion(final DbSession session) {
		final Query query = session.getNamedQueryNonFlushing("findReportModelVersion");
		try {
			final List<?> list = query.list();
			// An empty result and a HibernateException both end as null, so callers cannot tell a
			// missing version from a failed query.
			final String result = list.isEmpty() ? null : (String) list.get(0);
			return result;
		} catch (final HibernateException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Reportmodel findReportModel(final DbSession session) {
		Reportmodel result = null;

		final Query query = session.getNamedQueryNonFlushing("findReportModel");
		try {
			final List<?> list = query.list();
			// As in findReportModelVersion, a failure is printed and null stays the result.
			result = list.isEmpty() ? null : (Reportmodel) list.get(0);

		} catch (final HibernateException e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static List<Modelmessage> findModelMessagesForTest(final Report report, final long starttime,
			final long endtime, final DbSession session) {
		final Query query = session.getNamedQuery("findModelmessagesForTest");
		// Parameter order is report id, start time, end time, matching the named query's
		// positions.
		query.setLong(0, report.getId());
		query.setLong(1, starttime);
		query.setLong(2, endtime);

		final List<Modelmessage> results = query.list();
		return results;
	}

	public static boolean hasModelMessagesForTest(final Report report, final long starttime, final long endtime,
			final ValuationEnum valuation, final DbSession session) {

		final Query query = session.getNamedQuery("findModelmessagesForTestWithValuation");
		query.setLong(0, report.getId());
		// The valuation is bound by its enum constant name, so renaming a constant changes which
		// rows match.
		query.setString(1, valuation.name());
		query.setLong(2, starttime);
		query.setLong(3, endtime);
		// An existence check only, so at most one row is fetched.
		query.setMaxResults(1);

		return !query.list().isEmpty();
	}

	public static List<Modelmessage> findModelMessagesWithValuation(final Report report, final ValuationEnum valuation, final DbSession session) {
		final Query query = session.getNamedQuery("findModelmessagesWithValuation");
		query.setLong(0, report.getId());
		query.setString(1, valuation.name());

		final List<Modelmessage> results = query.list();
		return results;
	}

	public static boolean hasModelMessagesWithValuation(final Report report, final ValuationEnum valuation, final DbSession session) {
		// Uses the same named query as findModelMessagesWithValuation, capped at one row.
		final Query query = session.getNamedQuery("findModelmessagesWithValuation");
		query.setLong(0, report.getId());
		query.setString(1, valuation.name());
		query.setMaxResults(1);

		return !query.list().isEmpty();
	}

	public static List<Test> findTestByReport(final Report report, final DbSession session) {
		final Query query = session.getNamedQuery("findTestByReport");
		query.setLong(0, report.getId());
		final List<Test> results = query.list();
		return results;
	}

	public static List<Test> findTestByReportAndTestCaseId(final Report report, final String testCaseId, final DbSession session) {
		final Query query = session.getNamedQuery("findTestByReportAndTestCaseId");
		query.setLong(0, report.getId());
		query.setString(1, testCaseId);
		final List<Test> results = query.list();
		return results;
	}

	/**
	 * prepends the grouppath and the reportname
	 *
	 * @param test
	 * @return
	 */
	public static String getFullscopedName(final Test test) {
		// Example: test "t" in group "b", whose parent "a" sits under the root group, gives "b.t",
		// then "a.b.t"; the loop stops at the root, so its name is left out. test.getGrp() must be
		// non-null, since the report name is read through it.
		String name = test.getName();
		Grp parent = test.getGrp();
		while ((parent != null) && (parent.getParent() != null)) {
			name = parent.getName() + "." + name;
			parent = parent.getParent();
		}

		name = test.getGrp().getReport().getName() + "." + name;
		return name;
	}

	/**
	 *
	 * @param report
	 * @return null is returned if no rootGroup is found
	 */
	public static Grp getRootGroup(final Report report) {
		// Returns the first parentless group in the iteration order of getGrps().
		for (final Grp g : report.getGrps()) {
			if (g.getParent() == null) {
				return g;
			}
		}
		return null;
	}

	/**
	 * calculates the report valuation using the valuation attributes of the report groups
	 * @param report
	 * @return
	 */
	public static ValuationEnum calculateReportValuation(final Report report) {
		return calculateReportValuationGeneric(report, g -> g.getValuation());
	}

	/**
	 * calculates the initial report valuation using the initial valuation attributes of the report groups
	 * @param report
	 * @return
	 */
	public static ValuationEnum calculateReportInitialValuation(final Report report) {
		return calculateReportValuationGeneric(report, g -> g.getInitialValuation());
	}

	private static ValuationEnum calculateReportValuationGeneric(final Report report,
			final Function<Grp, ValuationEnum> valuationProviderMethod) {
		ValuationEnum val;

		val = ValuationEnum.INFO;
		for (final Grp g : report.getGrps()) {
			// The root group is skipped; only child groups count toward the report valuation.
			if (g.getParent() == null) {
				continue;
			}
			final ValuationEnum grpVal = valuationProviderMethod.apply(g);
			// Null valuations are ignored, and a higher ordinal replaces the current one. With no
			// non-root groups, INFO is returned.
			if ((grpVal != null) && (grpVal.ordinal() > val.ordinal())) {
				val = grpVal;
			}
			// Once ERROR is reached, the remaining groups are not looked at.
			if (val == ValuationEnum.ERROR) {
				break;
			}
		}

		return val;
	}
}

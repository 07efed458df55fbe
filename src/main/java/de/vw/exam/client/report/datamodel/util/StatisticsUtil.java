package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Statisticdataitem;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.client.utilities.util.util.MathUtil;

import java.util.Set;
import java.util.TreeSet;

import org.hibernate.LazyInitializationException;

/**
 * Statistics Util class.
 */
@Api
public class StatisticsUtil {

	/**
	 * key used, to identify the complete test-time item
	 */
	public static final String REPORT_DURATION_TAG_1 = "complete test-time:";
	/**
	 * key used, to identify the complete test-time item (2nd variant)
	 */
	public static final String REPORT_DURATION_TAG_2 = "total test-time:";

	/**
	 * Returns the number of tests with the requested valuation.
	 *
	 * @param report
	 *            the requested report
	 * @param valuation
	 *            valuation in question
	 * @param includeAdminCases
	 *            if true, tests with datapoints from administrative categories are
	 *            counted, too
	 * @return number of tests with requested valuation
	 */
	public static int getValuation(Report report, ValuationEnum valuation,
			boolean includeAdminCases) {
		int rval = 0;

	    if (report.hasCachedValuations()) {
	        // The counts array is indexed by ValuationEnum.ordinal(), so its order must follow the
	        // enum's declaration order.
	        return report.getCachedValuationCounts(false, includeAdminCases)[valuation.ordinal()];
	    } else {
	        // With no cached counts, the report is reloaded in a short read-only session to
	        // compute them.
	        DbSession session = report.getDbConnection().createSession();
            session.setAutoFlushAtCommit(false);
	        session.beginTransaction();
	        try {
	            Report tmpReport = report.reload(session);
	            rval = tmpReport.getCachedValuationCounts(false, includeAdminCases)[valuation.ordinal()];
	        } finally {
                session.commitTransaction();
	        }
	    }
		return rval;
	}

	/**
	 * Get the report duration time string.
	 *
	 * @param report
	 *            the report
	 * @return report total test time
	 */
	public static String getReportDuration(Report report) {
		// This default is returned when no duration item is found.
		String rval = "00:00:00:00";
        Set<Statisticdataitem> ret = new TreeSet<Statisticdataitem>();
        try {
            ret = report.getStatisticdataitems();
            // The size() call forces the lazy collection to load here, so a detached report fails
            // inside this try block.
            ret.size();   // access data to test for LazyInitializationException
        } catch (LazyInitializationException e) {
            DbSession session = report.getDbConnection().createSession();
            session.setAutoFlushAtCommit(false);
            session.beginTransaction();
            try {
                // The fallback reloads the report in a fresh session so that the collection can be
                // read.
                Report tmpReport = report.reload(session);
                ret = tmpReport.getStatisticdataitems();
                ret.size();
            } finally {
                session.commitTransaction();
            }
        }
		for (Statisticdataitem item : ret) {
			// Labels are trimmed and compared case-insensitively against either tag. The first
			// match in iteration order wins.
			if (REPORT_DURATION_TAG_1.equalsIgnoreCase(item.getLabel().trim()) ||
					REPORT_DURATION_TAG_2.equalsIgnoreCase(item.getLabel().trim())) {
				rval = item.getValue();
				break;
			}
		}
		return rval;
	}

	/**
	 * Returns the percentage of the number of tests with the requested
	 * valuation to all in other valuation categories.
	 *
	 * @param report
	 *            the requested report
	 * @param valuation
	 *            valuation in question
	 * @param includeAdminCases
	 *            if true, tests with datapoints from administrative categories are
	 *            counted, too
	 * @return percentage of valuations value, related to the all in other valuation
	 *         categories
	 */
	public static double getValuationPercentage(Report report,
			ValuationEnum valuation, boolean includeAdminCases) {
		double rval = 0;
		int[] valuations = null;
		if (report.hasCachedValuations()) {
            valuations = report.getCachedValuationCounts(false, includeAdminCases);
        } else {
            DbSession session = report.getDbConnection().createSession();
            session.setAutoFlushAtCommit(false);
            session.beginTransaction();
            try {
                Report tmpReport = report.reload(session);
                valuations = tmpReport.getCachedValuationCounts(false, includeAdminCases);
            } finally {
                session.commitTransaction();
            }
        }
		// This sums counts 1 to 4 only. Count 0 and any entries beyond index 4 are left out of the
		// total.
		int nonInfoTests = valuations[1] + valuations[2] + valuations[3]
				+ valuations[4];
		rval = MathUtil.getPercentage(nonInfoTests,
				valuations[valuation.ordinal()]);
		return rval;
	}

	/**
	 * Gets the number of errors in a report.
	 *
	 * @param report
	 *            report
	 * @return number of errors in the report
	 */
	public static int getErrorNumber(Report report) {
		int rval = 0;
        try {
            // A detached report throws LazyInitializationException here, and the count is then
            // read through a fresh session.
            rval = report.getErrors().size();
        } catch (LazyInitializationException e) {
            DbSession session = report.getDbConnection().createSession();
            session.setAutoFlushAtCommit(false);
            session.beginTransaction();
            try {
                Report tmpReport = report.reload(session);
                rval = tmpReport.getErrors().size();
            } finally {
                session.commitTransaction();
            }
        }
		return rval;
	}

	/**
	 * Private constructor.
	 */
	private StatisticsUtil() {
		// Private constructor
	}
}

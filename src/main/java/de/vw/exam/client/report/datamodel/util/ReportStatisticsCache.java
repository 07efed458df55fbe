package de.vw.exam.client.report.datamodel.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches statistics for reports.
 *
 * Is a singleton.
 */
public class ReportStatisticsCache {

    private static ReportStatisticsCache instance = null;

    /**
     * Entries are keyed by report id. The arrays are stored and returned as given, not copied.
     */
    private Map<String, int[]> statisticsCache;

    public static ReportStatisticsCache getInstance() {
        // The instance is created lazily on first access.
        if (instance == null) {
            instance = new ReportStatisticsCache();
        }
        return instance;
    }

    private ReportStatisticsCache() {
        statisticsCache = new HashMap<String, int[]>();
    }

    /**
     * Add a statistic to the cache.
     *
     * @param id
     *            the id of the report the statistics belong to
     * @param stat
     *            the calculated statistics
     */
    public void addStatistics(String id, int[] stat) {
        // An existing entry for the same id is replaced.
        statisticsCache.put(id, stat);
    }

    /**
     * Get the statistics of a report from the cache.
     *
     * @param id
     *            the id of the report
     * @return the statistics of the report as an array or null if no statistics are
     *         available
     */
    public int[] getStatistics(String id) {
        return statisticsCache.get(id);
    }

    /**
     * Clear all cached Statistics.
     */
    public void dropStatisticsCache() {
        // The map is replaced rather than cleared, so arrays already handed out are unaffected.
        statisticsCache = new HashMap<String, int[]>();
    }
}

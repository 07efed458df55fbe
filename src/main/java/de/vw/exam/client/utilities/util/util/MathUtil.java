/*
 * Static numeric helper that turns a part and a total into a percentage.
 */
package de.vw.exam.client.utilities.util.util;

/**
 * Small numeric helpers.
 */
public final class MathUtil {

	private MathUtil() {
	}

	/**
	 * Returns part as a percentage of total, for example 1 of 4 gives 25.0. A total of 0 gives 0.
	 */
	public static double getPercentage(int total, int part) {
		// Without this guard the double division would give NaN for 0 of 0, or Infinity when part
		// is not zero.
		if (total == 0) {
			return 0;
		}
		// Multiplying by 100.0 first makes the whole expression double, so 1 of 3 gives 33.33…
		// rather than an integer-truncated 0.
		return part * 100.0 / total;
	}
}

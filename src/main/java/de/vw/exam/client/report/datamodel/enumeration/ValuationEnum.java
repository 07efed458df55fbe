/*
 * Lists valuation outcomes; valueOfIgnoreCase upper-cases its input, so "fail" gives FAIL, and
 * unmatched text throws IllegalArgumentException.
 */
package de.vw.exam.client.report.datamodel.enumeration;

public enum ValuationEnum {
	INFO, PASS, OPEN, FAIL, ERROR;

	public static String[] getNames() {
		return new String[] { INFO.name(), PASS.name(), OPEN.name(), FAIL.name(), ERROR.name() };
	}

	public static ValuationEnum valueOfIgnoreCase(String argString) {
		return ValuationEnum.valueOf(argString.toUpperCase());
	}
}

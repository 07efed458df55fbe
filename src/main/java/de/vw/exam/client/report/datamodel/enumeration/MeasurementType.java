/*
 * Lists measurement kinds with the file extension each one uses; valueOfIgnoreCase upper-cases its
 * input first, so "mdf4" gives MDF4, while unmatched text throws IllegalArgumentException.
 */
package de.vw.exam.client.report.datamodel.enumeration;

public enum MeasurementType {
	MDF4("mf4"),
	UNKNOWN("dat");

	private final String filetype;

	private MeasurementType(String filetype) {
		this.filetype = filetype;
	}

	public String getFiletype() {
		return filetype;
	}

	public static String[] getNames() {
		return new String[] { MDF4.name(), UNKNOWN.name() };
	}
	public static MeasurementType valueOfIgnoreCase(String argString) {
		return MeasurementType.valueOf(argString.toUpperCase());
	}
}

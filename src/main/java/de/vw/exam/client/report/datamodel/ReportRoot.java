package de.vw.exam.client.report.datamodel;

/**
 * Root-Class for {@link Report}, holding the {@link Report} as a field.
 */
public class ReportRoot {
	private Report report;

	public ReportRoot(final Report report) {
		super();
		this.report = report;
	}

	public Report getReport() {
		return report;
	}
}

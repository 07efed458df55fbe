package de.vw.exam.client.report.datamodel;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * Field reads and writes go through an optional interception callback; without one they use the
 * field directly.
 */
public class ReportRoot implements InterceptFieldEnabled {
	private transient InterceptFieldCallback $CGLIB_READ_WRITE_CALLBACK;
	private Report report;

	@Override
	public InterceptFieldCallback getInterceptFieldCallback() {
		return $CGLIB_READ_WRITE_CALLBACK;
	}

	public void setInterceptFieldCallback(final InterceptFieldCallback callback) {
		$CGLIB_READ_WRITE_CALLBACK = callback;
	}

	// Field access is routed through the interception callback, if one is set
	public Report $cglib_read_report() {
		final Report report = this.report;
		if (getInterceptFieldCallback() == null) {
			return report;
		}
		return (Report) getInterceptFieldCallback().readObject(this, "report", report);
	}

	/**
	 * With a callback set, it receives old and new value, and its return value is what gets
	 * stored.
	 */
	public void $cglib_write_report(final Report report) {
		this.report = getInterceptFieldCallback() != null
				? (Report) getInterceptFieldCallback().writeObject(this, "report", this.report, report)
				: report;
	}

	/**
	 * No callback is set yet here, so the report is stored directly.
	 */
	public ReportRoot(final Report report) {
		super();
		$cglib_write_report(report);
	}

	public Report getReport() {
		return $cglib_read_report();
	}
}

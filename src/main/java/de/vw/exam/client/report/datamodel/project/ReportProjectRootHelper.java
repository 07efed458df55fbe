package de.vw.exam.client.report.datamodel.project;

import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;

/** Helper class to hold the report projects */
public class ReportProjectRootHelper
{

	private static ReportProjectRootHelper instance = null;

	private ReportProjectRoot root = null;

	private ReportProjectRootHelper()
	{
		// private constructor
		this.root = new ReportProjectRoot();
		EnhancedReportDataModelPlugin.registerLifecycleListener(this.root);
	}

	public static ReportProjectRootHelper getInstance()
	{
		// The root, and with it the workspace scan, is built on the first call only. Later calls
		// reuse it.
		if (instance == null)
		{
			instance = new ReportProjectRootHelper();
		}
		return instance;
	}

	/**
	 * Returns the report project root which holds all report projects.
	 * 
	 * @return report project root.
	 * @see ReportProjectRoot
	 */
	public ReportProjectRoot getRoot()
	{
		return this.root;
	}
}

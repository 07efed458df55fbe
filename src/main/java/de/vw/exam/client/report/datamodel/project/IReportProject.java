package de.vw.exam.client.report.datamodel.project;

import org.eclipse.core.resources.IProject;

/**
 * Interface defining the behavior of IReportProjects
 * 
 */

public interface IReportProject
{

	/**
	 * Convert this report project object into an IProject instance. Remind that the project itself
	 * is an instance of <code>PlatformObject</code> and therefore adaptable to other instances.
	 * 
	 * 
	 * @return report project as an IProject instance.
	 */
	public IProject convert();

}

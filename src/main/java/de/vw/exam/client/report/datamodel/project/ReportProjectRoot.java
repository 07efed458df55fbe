/*
 * Keeps a map from workspace projects to their report-project wrappers. The map is filled at
 * construction with every workspace project that carries the report nature, then kept current
 * through the project lifecycle callbacks.
 */
package de.vw.exam.client.report.datamodel.project;

import de.vw.exam.client.utilities.util.project.IProjectLifecycleListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class ReportProjectRoot implements IProjectLifecycleListener
{

	private Map<IProject, IReportProject> reportProjects;

	public ReportProjectRoot()
	{
		super();
		this.reportProjects = new HashMap<IProject, IReportProject>();
		for (final IReportProject proj : ProjectHelper.getProjects())
		{
			this.reportProjects.put(proj.convert(), proj);
		}
	}

	public void projectDeleted(final IProject project)
	{
		this.reportProjects.remove(project);
	}

	@Override
	public void projectCreated(final IProject project)
	{
		// The nature is not checked here, and a second create for the same project replaces the
		// earlier wrapper.
		this.reportProjects.put(project, new ReportProject(project));
	}

	public IReportProject[] getProjects()
	{
		// The array order follows the HashMap and is not stable between calls.
		return this.reportProjects.values().toArray(new IReportProject[0]);
	}

}

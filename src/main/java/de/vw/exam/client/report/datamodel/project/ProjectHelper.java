package de.vw.exam.client.report.datamodel.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Provides helper methods to detect which project is a report project.
 * 
 */
public class ProjectHelper extends de.vw.exam.client.utilities.util.project.ProjectHelper
{

	/**
	 * ID of report project nature.
	 */
	protected static final String NATURE_ID = "de.exam.reportmanager.EXAMReportProject";

	private ProjectHelper()
	{
	}

	/**
	 * Returns a new array of every workspace project with the report nature, open or closed. The
	 * array is empty when there are none.
	 */
	public static IReportProject[] getProjects()
	{
		final IProject[] projects = getAllWorkspaceProjects();
		final List<IReportProject> result = new ArrayList<IReportProject>(projects.length);
		for (final IProject project : projects)
		{
			if (hasNature(project, NATURE_ID))
			{
				result.add(new ReportProject(project));
			}
		}
		return result.toArray(new IReportProject[result.size()]);
	}

	/**
	 * Like getProjects, but leaves out closed projects.
	 */
	public static IReportProject[] getOpenReportProjects()
	{
		final IProject[] projects = ProjectHelper.getAllWorkspaceProjects();
		final List<IReportProject> result = new ArrayList<IReportProject>(projects.length);
		for (final IProject project : projects)
		{
			if (isOpenAndHasReportProjectNature(project))
			{
				result.add(new ReportProject(project));
			}
		}
		return result.toArray(new IReportProject[result.size()]);
	}

	public static boolean hasReportProjectNature(final IProject project)
	{
		return hasNature(project, NATURE_ID);
	}

	/**
	 * The open check runs first, so the nature is only queried for open projects.
	 */
	public static boolean isOpenAndHasReportProjectNature(final IProject project)
	{
		if (!isOpen(project))
		{
			return false;
		}
		if (!hasNature(project, NATURE_ID))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the report project with the given name.
	 * 
	 * @return report project with the given name or null if no report project having the given name
	 *         exists.
	 */
	public static IReportProject getReportProjectNamed(final String name)
	{
		final IProject[] projects = ProjectHelper.getAllWorkspaceProjects();
		for (final IProject project : projects)
		{
			// name must not be null. The first project with this name and the report nature wins,
			// wrapped in a new ReportProject.
			if (name.equals(project.getName()) && hasNature(project, NATURE_ID))
			{
				return new ReportProject(project);
			}
		}
		return null;
	}

	/**
	 * Wraps any project without checking its nature or whether it is open.
	 */
	public static IReportProject getReportProjectForIProject(final IProject project)
	{
		return new ReportProject(project);
	}

}

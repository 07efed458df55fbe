package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.EXAMReportProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers the tests share: workspace projects and database connections.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Creates and opens a workspace project, with the report nature if asked.
	 */
	public static IProject createProject(String name, boolean reportNature) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (reportNature) {
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { EXAMReportProjectNature.REPORT_PROJECT_NATURE_ID });
			project.setDescription(description, null);
		}
		return project;
	}
}

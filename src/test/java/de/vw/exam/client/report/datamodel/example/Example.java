package de.vw.exam.client.report.datamodel.example;

import de.vw.exam.client.report.datamodel.model.EXAMReportProjectNature;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The README's example, run inside Equinox by the host launcher: makes a report project in the
 * workspace and lists the report projects found there.
 */
public final class Example {

	private Example() {
	}

	public static void main(String[] args) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ExampleReports");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { EXAMReportProjectNature.REPORT_PROJECT_NATURE_ID });
		project.setDescription(description, null);

		for (IReportProject reportProject : ProjectHelper.getOpenReportProjects()) {
			System.out.println("Report project: " + reportProject.convert().getName());
		}
	}
}

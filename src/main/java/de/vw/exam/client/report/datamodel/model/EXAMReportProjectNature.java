/*
 * An Eclipse project nature that wraps the IProject it is given in a ReportProject and returns the
 * converted form of that wrapper; configure and deconfigure do nothing.
 */
package de.vw.exam.client.report.datamodel.model;

import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ReportProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class EXAMReportProjectNature implements IProjectNature {
	public EXAMReportProjectNature() {
	}
	public static final String REPORT_PROJECT_NATURE_ID = "de.exam.reportmanager.EXAMReportProject";
	
	private IReportProject project = null;

	public void configure() {
	}
	public void deconfigure() {
	}
	/**
	 * project starts as null, so calling this before setProject throws NullPointerException.
	 */
	public IProject getProject() {
		return project.convert();
	}
	public void setProject(IProject argProject) {
		project = new ReportProject(argProject);
	}
}

/*
 * Static helpers over the Eclipse workspace. The protected constructor allows subclasses and
 * same-package code to instantiate the class, but no other callers.
 */
package de.vw.exam.client.utilities.util.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Static helpers for the projects of the Eclipse workspace.
 */
public class ProjectHelper {

	protected ProjectHelper() {
	}

	public static IProject[] getAllWorkspaceProjects() {
		// All projects of the workspace root, open and closed.
		return ResourcesPlugin.getWorkspace().getRoot().getProjects();
	}

	public static boolean isOpen(IProject project) {
		// A null project counts as not open.
		return project != null && project.isOpen();
	}

	/**
	 * Open projects answer from their description in the workspace, closed ones from the project
	 * file on disk. A project that does not exist, or whose description cannot be read, has no
	 * nature.
	 */
	public static boolean hasNature(IProject project, String natureId) {
		if (project == null || !project.exists()) {
			return false;
		}
		try {
			if (project.isOpen()) {
				return project.hasNature(natureId);
			}
			// A closed project cannot answer hasNature, so its description file is read from the
			// project's location on disk.
			IProjectDescription description = ResourcesPlugin.getWorkspace()
					.loadProjectDescription(project.getLocation().append(IProjectDescription.DESCRIPTION_FILE_NAME));
			return description.hasNature(natureId);
		} catch (CoreException e) {
			// Any CoreException, from either branch, is reported as having no nature.
			return false;
		}
	}
}

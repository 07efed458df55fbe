/*
 * A single callback that receives the workspace project which has been connected.
 */
package de.vw.exam.client.utilities.util.project;

import org.eclipse.core.resources.IProject;

/**
 * Told when a workspace project has been connected to its database.
 */
public interface IProjectLifecycleListener {

	void projectCreated(IProject project);
}

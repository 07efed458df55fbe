/*
 * Both tests use the plugin's static project root and listener list, which outlive a single test
 * in the framework. Projects are made through TestSupport, with the "later" and "listened"
 * projects connected to schemas that are dropped again. The assertions look at the root and the
 * listener's list only after those drops.
 */
package de.vw.exam.client.report.datamodel.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.util.project.IProjectLifecycleListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * J19, the report project root, and J20, the project lifecycle listeners.
 */
public class ReportProjectRootTest {

	@Test
	public void theRootHoldsTheWorkspaceReportProjectsAndLearnsOfLaterOnes() throws Exception {
		IProject early = TestSupport.createProject("rootEarly", true);
		IProject plain = TestSupport.createProject("rootPlain", false);
		// The root is fetched after "rootEarly" exists. The project connected below is made only
		// afterwards, so it shows whether the root learns of it.
		ReportProjectRoot root = ReportProjectRootHelper.getInstance().getRoot();
		assertTrue(projects(root).contains(early));
		assertFalse(projects(root).contains(plain));

		DbConnection later = TestSupport.connectNewProject("rootLater");
		// The drop and disconnect come before the check, so the root is expected to keep the
		// project even after its connection is gone.
		TestSupport.dropAndDisconnect(later);
		assertTrue(projects(root).contains(later.getProject()));
	}

	@Test
	public void aRegisteredListenerHearsEachConnectedProjectAnUnregisteredOneNot() throws Exception {
		List<IProject> heard = new ArrayList<IProject>();
		// The listener just records each project it hears.
		IProjectLifecycleListener listener = heard::add;
		EnhancedReportDataModelPlugin.registerLifecycleListener(listener);
		DbConnection first;
		try {
			first = TestSupport.connectNewProject("listened");
		} finally {
			// Unregistering in finally keeps a failed connect from leaving the listener in the
			// plugin's shared list for later tests.
			EnhancedReportDataModelPlugin.unregisterLifecycleListener(listener);
		}
		DbConnection second = TestSupport.connectNewProject("unlistened");
		TestSupport.dropAndDisconnect(first);
		TestSupport.dropAndDisconnect(second);
		// Exactly one entry: connecting "listened" is heard once, and "unlistened", connected
		// after unregistering, is not heard.
		assertEquals(List.of(first.getProject()), heard);
	}

	private static List<IProject> projects(ReportProjectRoot root) {
		List<IProject> projects = new ArrayList<IProject>();
		for (IReportProject project : root.getProjects()) {
			projects.add(project.convert());
		}
		return projects;
	}
}

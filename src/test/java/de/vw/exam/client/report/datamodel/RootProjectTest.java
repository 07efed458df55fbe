/*
 * Checks that a project's root project is created once, bound to the session that asked for it,
 * and cached on the workspace project. A later session must get a fresh instance of the same row
 * instead of the cached object. Only one root row may exist afterwards.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.After;
import org.junit.Test;

/**
 * J5: one root project, cached on the workspace project and reloaded in later sessions.
 */
public class RootProjectTest {

	private DbConnection connection;

	/**
	 * The connection is assigned inside the test, so tearDown sees it only once connectNewProject
	 * has run.
	 */
	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@Test
	public void theRootIsMadeOnceCachedAndReloaded() throws Exception {
		connection = TestSupport.connectNewProject("rootProject");
		IProject project = connection.getProject();
		EnhancedReportDataModelPlugin plugin = EnhancedReportDataModelPlugin.getDefault();

		DbSession session = connection.createSession();
		session.beginTransaction();
		// The root must be bound to the asking session and be the same instance that ProjectHome's
		// lookups return in that session.
		Project root = plugin.getRootProject(project, session);
		assertEquals("root", root.getName());
		assertSame(session, root.getDbSession());
		assertSame(root, ProjectHome.getRootProject(session));
		assertSame(root, ProjectHome.findById(session, root.getId()));
		// The cached session property on the workspace project is compared by id, not by identity.
		assertEquals(root.getId(), ((Project) project.getSessionProperty(new QualifiedName("RootPkg", "RootPkg"))).getId());
		session.commitTransaction();

		DbSession later = connection.createSession();
		later.beginTransaction();
		// A new session must get a different instance of the same row, bound to that new session.
		// Handing back the object cached from the first session would fail both assertions.
		Project again = plugin.getRootProject(project, later);
		assertNotSame(root, again);
		assertEquals(root.getId(), again.getId());
		assertSame(later, again.getDbSession());
		assertEquals(1, later.getNamedQuery("findRootProject").list().size());
		later.commitTransaction();
	}
}

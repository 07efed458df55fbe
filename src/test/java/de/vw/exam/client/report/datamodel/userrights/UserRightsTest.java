/*
 * Each test gets its own project and schema from setUp, which also keeps the connection's first
 * user info. The test seeds roles, projects and authorizations as that user in one committed
 * transaction. It then switches the connection's default user and opens new sessions as that user.
 * Each check is either a hasRightsTo result or a save or commit that fails, followed by a count of
 * rows in a fresh session.
 */
package de.vw.exam.client.report.datamodel.userrights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.report.datamodel.Userauthorization;
import de.vw.exam.client.report.datamodel.Userrole;
import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.VetoException;
import de.vw.exam.client.utilities.util.user.UserInfo;

import org.hibernate.HibernateException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J9, users, roles and rights, and J10, write rights enforced by the checker on every
 * connection. The session user of the connection is seeded as a member of "everyone", which is
 * ADMIN of the root project.
 */
public class UserRightsTest {

	private DbConnection connection;
	private UserInfo admin;

	@Before
	public void setUp() throws Exception {
		// The nanoTime suffix comes on top of the schema counter that connectNewProject already
		// appends.
		connection = TestSupport.connectNewProject("rights" + System.nanoTime());
		// Kept so tearDown can switch back after a test has changed the default user.
		admin = connection.getDefaultUserInfo();
	}

	@After
	public void tearDown() {
		// The first user is restored before the drop, so the sessions tearDown opens no longer run
		// as whatever user the test switched to.
		connection.setDefaultUserInfo(admin, "");
		TestSupport.dropAndDisconnect(connection);
	}

	@Test
	public void rightsFollowAuthorizationsUpTheProjectsAndThroughTheRoles() {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Userrole alice = ProjectHome.findOrCreateUserRole(session, false, "alice");
		// A second lookup in the same session gives the same instance. The boolean is part of the
		// lookup, so "alice", made with false, is not found with true.
		assertSame(alice, ProjectHome.findOrCreateUserRole(session, false, "alice"));
		assertNull(ProjectHome.findUserRole(session, true, "alice"));
		Userrole everyone = ProjectHome.findEveryoneRole(session);
		assertSame(everyone, ProjectHome.findOrCreateEveryoneRole(session));
		// A role just created already counts as a member of "everyone".
		assertTrue(alice.isA(everyone));
		Userrole readers = ProjectHome.findOrCreateUserRole(session, true, "readers");
		Userrole writers = ProjectHome.findOrCreateUserRole(session, true, "writers");
		alice.getIsA().add(readers);
		alice.getIsA().add(writers);

		Project root = ProjectHome.getRootProject(session);
		Project a = TestSupport.project(session, "a", root);
		Project a1 = TestSupport.project(session, "a1", a);
		Project a2 = TestSupport.project(session, "a2", a);
		Project b = TestSupport.project(session, "b", root);
		Project c = TestSupport.project(session, "c", root);
		// "island" has no parent, so no authorization above it can reach it.
		Project island = TestSupport.project(session, "island", null);
		Report inA = TestSupport.report(session, "inA", a);
		ProjectHome.createUserAuthorization(session, a, AuthorizationKind.READ, alice);
		ProjectHome.createUserAuthorization(session, a1, AuthorizationKind.READ_WRITE, alice);
		ProjectHome.createUserAuthorization(session, b, AuthorizationKind.DENY, alice);
		ProjectHome.createUserAuthorization(session, b, AuthorizationKind.READ_WRITE, writers);
		ProjectHome.createUserAuthorization(session, c, AuthorizationKind.DENY, readers);
		ProjectHome.createUserAuthorization(session, c, AuthorizationKind.READ_WRITE, writers);
		// Seven authorizations are created here. Together with the seeded ADMIN of "everyone" on
		// the root, the table holds 8 rows.
		ProjectHome.createUserAuthorization(session, a2, AuthorizationKind.KEEP, alice);
		session.commitTransaction();
		assertEquals(8, TestSupport.count(connection, "userauthorization"));

		// From here on, sessions of this connection are opened as alice.
		connection.setDefaultUser("alice", "");
		DbSession asAlice = connection.createSession();
		// The session stays open after commit and is closed explicitly at the end.
		asAlice.setAutoCloseAtCommit(false);
		asAlice.beginTransaction();
		// the report follows its project: READ there
		Report report = (Report) asAlice.get(Report.class, inA.getId());
		assertTrue(report.hasRightsTo(AuthorizationKind.READ));
		assertFalse(report.hasRightsTo(AuthorizationKind.READ_WRITE));
		// a child project without authorization follows its parent, a nearer one decides
		assertFalse(load(asAlice, a2).hasRightsTo(AuthorizationKind.READ_WRITE));
		assertTrue(load(asAlice, a1).hasRightsTo(AuthorizationKind.READ_WRITE));
		// the user's own DENY comes before a role's grant
		assertFalse(load(asAlice, b).hasRightsTo(AuthorizationKind.READ));
		// among the roles a grant wins
		assertTrue(load(asAlice, c).hasRightsTo(AuthorizationKind.READ_WRITE));
		// above all, everyone is ADMIN of the root
		assertTrue(load(asAlice, root).hasRightsTo(AuthorizationKind.ADMIN));
		// no authorization on the way up: yes
		assertTrue(load(asAlice, island).hasRightsTo(AuthorizationKind.ADMIN));
		asAlice.commitTransaction();
		asAlice.close();
	}

	@Test
	public void writesWithoutTheRightAreVetoedAndNothingIsWritten() throws Exception {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Project root = ProjectHome.getRootProject(session);
		Project project = TestSupport.project(session, "p", root);
		Report existing = TestSupport.report(session, "existing", project);
		Userrole reader = ProjectHome.findOrCreateUserRole(session, false, "reader");
		Userrole writer = ProjectHome.findOrCreateUserRole(session, false, "writer");
		// Kept so the writer part below can try to change and delete it. reader's own READ on the
		// root comes before the ADMIN it gets through "everyone", so reader may not write.
		Userauthorization readerOnRoot = ProjectHome.createUserAuthorization(session, root, AuthorizationKind.READ, reader);
		ProjectHome.createUserAuthorization(session, root, AuthorizationKind.READ_WRITE, writer);
		session.commitTransaction();

		connection.setDefaultUser("reader", "");
		// create: the save fails, the session is rollback-only with the veto as cause
		DbSession asReader = connection.createSession();
		asReader.beginTransaction();
		Report created = new Report();
		created.setName("created");
		created.setProject(load(asReader, project));
		try {
			// The veto surfaces as a HibernateException from save, and the session status keeps
			// the VetoException itself.
			asReader.save(created);
			fail("saved");
		} catch (HibernateException e) {
			assertTrue(asReader.getStatus().getException() instanceof VetoException);
		}
		// Even after the failed save, the commit must still fail and end the transaction.
		assertCommitFails(asReader);
		// change and delete: the commit fails
		asReader = connection.createSession();
		asReader.beginTransaction();
		((Report) asReader.get(Report.class, existing.getId())).setName("changed");
		// The rename is only caught when the commit flushes it.
		assertCommitFails(asReader);
		asReader = connection.createSession();
		asReader.beginTransaction();
		asReader.delete(asReader.get(Report.class, existing.getId()));
		assertCommitFails(asReader);
		// Only "existing" is left: 1 row, still under its old name.
		assertEquals(1, TestSupport.count(connection, "report"));
		// name reads as the current default user, reader, whose READ is enough.
		assertEquals("existing", name(existing));

		// READ_WRITE may write reports, but only an ADMIN of the root may change authorizations
		connection.setDefaultUser("writer", "");
		DbSession asWriter = connection.createSession();
		asWriter.beginTransaction();
		TestSupport.report(asWriter, "byWriter", load(asWriter, project));
		((Report) asWriter.get(Report.class, existing.getId())).setName("renamed");
		// Both the new report and the rename go through, so there are 2 reports.
		asWriter.commitTransaction();
		assertEquals("renamed", name(existing));
		assertEquals(2, TestSupport.count(connection, "report"));
		asWriter = connection.createSession();
		asWriter.beginTransaction();
		((Userauthorization) asWriter.get(Userauthorization.class, readerOnRoot.getId()))
				.setAuthority(AuthorizationKind.ADMIN);
		// Changing an authorization needs ADMIN of the root, and writer has only READ_WRITE there.
		assertCommitFails(asWriter);
		asWriter = connection.createSession();
		asWriter.beginTransaction();
		asWriter.delete(asWriter.get(Userauthorization.class, readerOnRoot.getId()));
		assertCommitFails(asWriter);
		// Nothing changed: the seeded row plus the two made here make 3.
		assertEquals(3, TestSupport.count(connection, "userauthorization"));

		// with the checks off the reader's write goes through
		connection.setDefaultUser("reader", "");
		EnhancedReportDataModelPlugin.getDefault().disableModelWriteRightChecks();
		try {
			asReader = connection.createSession();
			asReader.beginTransaction();
			TestSupport.report(asReader, "unchecked", load(asReader, project));
			asReader.commitTransaction();
		} finally {
			// The checker is registered again in finally, so later tests in the same framework are
			// checked even if this part fails.
			ModelWriteRightChecker.getInstance().register();
		}
		// "existing", "byWriter" and "unchecked" make 3.
		assertEquals(3, TestSupport.count(connection, "report"));
	}

	@Test
	public void anAdminMayChangeTheirOwnAuthorizationWithoutBeingAdminOfTheRoot() {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Project root = ProjectHome.getRootProject(session);
		Project project = TestSupport.project(session, "owned", root);
		Userrole boss = ProjectHome.findOrCreateUserRole(session, false, "boss");
		ProjectHome.createUserAuthorization(session, root, AuthorizationKind.READ, boss);
		// boss has READ on the root and ADMIN on "owned" only.
		Userauthorization own = ProjectHome.createUserAuthorization(session, project, AuthorizationKind.ADMIN, boss);
		Userauthorization other = ProjectHome.createUserAuthorization(session, project, AuthorizationKind.READ,
				ProjectHome.findOrCreateUserRole(session, false, "other"));
		session.commitTransaction();

		connection.setDefaultUser("boss", "");
		DbSession asBoss = connection.createSession();
		asBoss.beginTransaction();
		((Userauthorization) asBoss.get(Userauthorization.class, own.getId())).setAuthority(AuthorizationKind.READ_WRITE);
		// boss may lower their own ADMIN on "owned" to READ_WRITE.
		asBoss.commitTransaction();
		asBoss = connection.createSession();
		asBoss.beginTransaction();
		((Userauthorization) asBoss.get(Userauthorization.class, other.getId())).setAuthority(AuthorizationKind.ADMIN);
		// After that commit boss holds only READ_WRITE on "owned" and READ on the root, so raising
		// another role's authorization is refused.
		assertCommitFails(asBoss);
	}

	/**
	 * The commit must throw and leave no transaction open. The session is closed either way.
	 */
	private static void assertCommitFails(DbSession session) {
		try {
			session.commitTransaction();
			fail("committed");
		} catch (HibernateException e) {
			assertFalse(session.isInsideTransaction());
		} finally {
			session.close();
		}
	}

	/**
	 * Reads the name in a new session as the connection's current default user.
	 */
	private String name(Report report) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		String name = ((Report) session.get(Report.class, report.getId())).getName();
		session.commitTransaction();
		return name;
	}

	/**
	 * Fetches the project again in the given session, so rights checks and new links use that
	 * session's instance and not the one from the seeding session.
	 */
	private static Project load(DbSession session, Project project) {
		return (Project) session.get(Project.class, project.getId());
	}
}

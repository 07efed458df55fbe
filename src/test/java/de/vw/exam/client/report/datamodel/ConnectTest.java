/*
 * Checks what happens when a report project connects to a fresh database schema, and when the
 * database cannot be reached. A lifecycle listener is registered around each test and records the
 * projects it is told about. This lets each test assert whether project setup ran. Every
 * connection made through the private connect helper is collected so tearDown can drop its schema.
 * Connections opened only to be checked are disconnected at once and are not collected.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.HibernatePlugin;
import de.vw.exam.client.utilities.util.project.IProjectLifecycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J2: connecting a report project to an empty database; a database that cannot be reached.
 */
public class ConnectTest {

	private final List<IProject> created = new ArrayList<IProject>();
	/**
	 * Collects each project that the lifecycle listener is called with; tests compare this list
	 * with the projects they expect to have been set up.
	 */
	private final IProjectLifecycleListener listener = created::add;
	private final List<DbConnection> connections = new ArrayList<DbConnection>();

	@Before
	public void setUp() {
		// Registering per test and unregistering in tearDown keeps one test's listener from seeing
		// projects created by another test.
		EnhancedReportDataModelPlugin.registerLifecycleListener(listener);
	}

	@After
	public void tearDown() {
		EnhancedReportDataModelPlugin.unregisterLifecycleListener(listener);
		// Only connections opened through the private connect helper are dropped here; the extra
		// connections in the tests are just disconnected.
		for (DbConnection connection : connections) {
			TestSupport.dropAndDisconnect(connection);
		}
	}

	@Test
	public void connectingAnEmptyDatabaseCreatesAndSeedsTheSchemaOnce() throws Exception {
		IProject project = TestSupport.createProject("connectEmpty", true);
		String schema = TestSupport.freshSchema();
		DbConnection connection = connect(project, schema);
		assertFalse(connection.getStatus().toString(), connection.isInError());
		// Exactly one entry shows the listener fired once, for this project, on the first
		// connection to the empty schema.
		assertEquals(List.of(project), created);
		assertSeeded(connection);

		// A second connection to the same schema is not collected for teardown and is closed at
		// once. The repeated assertSeeded then checks that its counts are still one authorization,
		// two roles and one root project.
		DbConnection second = TestSupport.connect(project, schema);
		DbFactory.disconnect(second);
		assertFalse(second.isInError());
		assertSeeded(connection);
	}

	/**
	 * Checks the seeded rows the schema gets on first connect. These are the asserted schema
	 * version, a 32-character uuid, and a single ADMIN authorization that gives the everyone role
	 * the root project. The checks also expect a role for the current OS user that is an everyone
	 * role, exactly two roles, and one root project.
	 */
	private static void assertSeeded(DbConnection connection) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Reportmodel model = ReportHome.findReportModel(session);
		assertEquals("r5.0a", model.getSchemaversion());
		assertEquals(32, model.getUuid().length());
		Userrole everyone = ProjectHome.findEveryoneRole(session);
		List<Userauthorization> authorizations = ProjectHome.findUserAuthorizations(session);
		assertEquals(1, authorizations.size());
		assertEquals(AuthorizationKind.ADMIN, authorizations.get(0).getAuthority());
		assertEquals(everyone, authorizations.get(0).getUserRole());
		assertEquals("root", authorizations.get(0).getProject().getName());
		// The user role is looked up by the JVM's user.name property, so the seeded role depends
		// on the account the tests run under.
		Userrole user = ProjectHome.findUserRole(session, false, System.getProperty("user.name"));
		assertTrue(user.isA(everyone));
		assertEquals(2, ProjectHome.findUserRoles(session).size());
		assertEquals(1, session.getNamedQuery("findRootProject").list().size());
		session.commitTransaction();
	}

	@Test
	public void aProjectWithoutTheReportNatureGetsTheSchemaButNoSeeding() throws Exception {
		// The false argument creates a project without the report nature; the test then expects
		// the reportmodel row to exist but no roles and no projects.
		DbConnection connection = connect(TestSupport.createProject("connectPlain", false), TestSupport.freshSchema());
		assertFalse(connection.isInError());
		assertEquals(1, TestSupport.count(connection, "reportmodel"));
		assertEquals(0, TestSupport.count(connection, "userrole"));
		assertEquals(0, TestSupport.count(connection, "project"));
	}

	@Test
	public void anUnreachableDatabaseGivesStatus15AndNothingElse() throws Exception {
		Properties settings = new Properties();
		// Only the connection URL is set, and it points at a port the test expects nothing to
		// answer on.
		settings.setProperty("hibernate.connection.url", "jdbc:postgresql://localhost:1/test");
		DbConnection connection = DbFactory.connect(TestSupport.createProject("connectUnreachable", true),
				EnhancedReportDataModelPlugin.PLUGIN_NAME, settings, null);
		// The connection is disconnected at once; its status stays readable afterwards for the
		// assertions below.
		DbFactory.disconnect(connection);
		// The failure is expected as an ERROR status with code 15, reported under the Hibernate
		// plug-in's symbolic name and carrying the causing exception.
		assertEquals(15, connection.getStatus().getCode());
		assertEquals(IStatus.ERROR, connection.getStatus().getSeverity());
		assertEquals(HibernatePlugin.getPlugin().getSymbolicName(), connection.getStatus().getPlugin());
		assertNotNull(connection.getStatus().getException());
		// The listener never fired, so no project setup ran for the failed connection.
		assertTrue(created.isEmpty());
		// isSchemaValid leaves status 15 as it is
		assertFalse(EnhancedReportDataModelPlugin.getDefault().isSchemaValid(connection, null));
		assertEquals(15, connection.getStatus().getCode());
	}

	/**
	 * Routes every connection through the teardown list, so its schema is dropped even when an
	 * assertion fails mid-test.
	 */
	private DbConnection connect(IProject project, String schema) {
		DbConnection connection = TestSupport.connect(project, schema);
		connections.add(connection);
		return connection;
	}
}

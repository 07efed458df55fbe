/*
 * Checks how a connection reacts to a schema version other than the expected one, and the check on
 * the id generator table. Each test gets its own workspace project and schema and connects once in
 * setUp. Each test then rewrites rows with SQL and opens a second connection to the same schema to
 * see the result. The migration test edits the plug-in's static migration table through reflection
 * and removes its entry afterwards, because that table is shared with every later connection.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.vw.exam.client.report.datamodel.model.ModelNewIdChecker;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.lang.reflect.Field;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.hibernate.HibernateException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J3, schema version mismatch, and J4, id generator check and repair.
 */
public class SchemaTest {

	private IProject project;
	private String schema;
	private DbConnection connection;

	@Before
	public void setUp() throws Exception {
		// The nanoTime suffix gives each test its own workspace project name.
		project = TestSupport.createProject("schema" + System.nanoTime(), true);
		schema = TestSupport.freshSchema();
		connection = TestSupport.connect(project, schema);
	}

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@Test
	public void anotherVersionWithoutMigrationGivesStatus14AndCannotBeMaintained() throws Exception {
		// Changing the stored version makes the next connection see a schema version other than
		// the one it expects.
		TestSupport.execute(connection, "update &SCHEMA.reportmodel set schemaversion = 'r4.9'");
		DbConnection other = TestSupport.connect(project, schema);
		DbFactory.disconnect(other);
		assertTrue(other.isInError());
		assertEquals(14, other.getStatus().getCode());
		try {
			// maintainSchema must refuse with a HibernateException whose message names both the
			// stored and the expected version.
			EnhancedReportDataModelPlugin.getDefault().maintainSchema(other, null);
			fail("maintained");
		} catch (HibernateException e) {
			assertEquals("Cannot migrate schema from r4.9 to r5.0a", e.getMessage());
		}
	}

	@Test
	public void anotherVersionWithMigrationRunsItsScriptsInOrder() throws Exception {
		TestSupport.execute(connection, "update &SCHEMA.reportmodel set schemaversion = 'r4.9'");
		Properties migrations = migrations();
		// The key is the stored version, then _to_, then the expected version. The value is a
		// comma-separated list of scripts, run in the order listed.
		migrations.setProperty("r4.9_to_r5.0a", "test-migration-1.sql,test-migration-2.sql");
		try {
			DbConnection other = TestSupport.connect(project, schema);
			DbFactory.disconnect(other);
			assertFalse(other.getStatus().toString(), other.isInError());
		} finally {
			// The table is static and shared, so the entry must go even if the connect fails;
			// otherwise later version checks would find a migration.
			migrations.remove("r4.9_to_r5.0a");
		}
		DbSession session = connection.createSession();
		session.beginTransaction();
		// The expected uuid is the one the two test scripts produce when they run in the listed
		// order.
		assertEquals("migrated-1-2", ReportHome.findReportModel(session).getUuid());
		session.commitTransaction();
	}

	/** The plug-in's table of migrations, as loaded from supported migrations.txt. */
	private static Properties migrations() throws Exception {
		// This reads the private static MIGRATIONS array, which is indexed by DbKind ordinal. A
		// missing PostgreSQL entry is created, and the live Properties object is returned, so
		// changes to it take effect in the plug-in.
		Field field = EnhancedReportDataModelPlugin.class.getDeclaredField("MIGRATIONS");
		field.setAccessible(true);
		Properties[] tables = (Properties[]) field.get(null);
		if (tables[DbKind.POSTGRESQL.ordinal()] == null) {
			tables[DbKind.POSTGRESQL.ordinal()] = new Properties();
		}
		return tables[DbKind.POSTGRESQL.ordinal()];
	}

	@Test
	public void aLoweredGeneratorIsRepairedAndNewIdsDoNotCollide() throws Exception {
		DbSession session = connection.createSession();
		session.beginTransaction();
		assertEquals(0, ProjectHome.findHighestSerializeValue(session));
		Project root = ProjectHome.getRootProject(session);
		for (int i = 0; i < 3; i++) {
			Project child = new Project();
			child.setName("child" + i);
			child.setParent(root);
			session.save(child);
		}
		session.commitTransaction();

		// next_hi is set below what the saved ids need, so ids handed out from it could collide
		// with existing rows.
		TestSupport.execute(connection, "update &SCHEMA.hibernate_unique_key set next_hi = 1");
		assertTrue(ModelNewIdChecker.getInstance().init(connection));
		session = connection.createSession();
		session.beginTransaction();
		long highest = ProjectHome.findHighestId(session);
		// The repaired value is (highest / 32768 + 2) * 32768 in long division. For example,
		// highest 40000 gives 1 + 2 = 3, then 98304.
		assertEquals(Long.valueOf((highest / 32768 + 2) * 32768), ProjectHome.findHibernateUniqueKeyNextHi(session));
		session.commitTransaction();

		// a new connection starts its ids at the repaired value
		TestSupport.execute(connection, "update &SCHEMA.hibernate_unique_key set next_hi = 0");
		DbConnection other = TestSupport.connect(project, schema);
		session = other.createSession();
		session.beginTransaction();
		Project child = new Project();
		child.setName("late");
		child.setParent(ProjectHome.getRootProject(session));
		session.save(child);
		session.commitTransaction();
		DbFactory.disconnect(other);
		assertTrue(child.getId() > highest);
	}
}

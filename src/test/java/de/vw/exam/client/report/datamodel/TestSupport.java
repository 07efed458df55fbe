/*
 * Builds the fixtures the tests share. A test usually starts with connectNewProject, which joins a
 * report-nature workspace project to a schema whose name is unique for this JVM and call, and ends
 * with dropAndDisconnect. The project, report, group and test builders only save into a session
 * the caller has already put in a transaction, and the caller commits. execute, count and
 * dropAndDisconnect each open their own session and transaction, and write the schema as &SCHEMA.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.EXAMReportProjectNature;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers the tests share: workspace projects, and connections to a fresh schema of the test
 * database each.
 */
public final class TestSupport {

	/**
	 * The launch time in base 36 keeps schemas of separate runs apart, e.g. 1000000 ms gives
	 * "lfls". Base-36 digits never contain '_', which connectNewProject depends on.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Shared by every caller in the JVM, so each freshSchema call gets the next number: 1, 2, 3
	 * and so on.
	 */
	private static final AtomicInteger SCHEMAS = new AtomicInteger();

	private TestSupport() {
	}

	/**
	 * Creates and opens a workspace project, with the report nature if asked.
	 */
	public static IProject createProject(String name, boolean reportNature) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The project must exist and be open before getDescription can be read below.
		project.create(null);
		project.open(null);
		if (reportNature) {
			IProjectDescription description = project.getDescription();
			// The list is replaced outright, so the project ends up with the report nature and no
			// other.
			description.setNatureIds(new String[] { EXAMReportProjectNature.REPORT_PROJECT_NATURE_ID });
			project.setDescription(description, null);
		}
		return project;
	}

	/**
	 * A schema name not used before.
	 */
	public static String freshSchema() {
		// For example, with RUN "lfls" the second call returns "rmtest_lfls_2".
		return "rmtest_" + RUN + "_" + SCHEMAS.incrementAndGet();
	}

	/**
	 * Connects the project to the given schema of the test database, as the program does.
	 */
	public static DbConnection connect(IProject project, String schema) {
		Properties settings = new Properties();
		// The schema is the only setting given, so everything else is left to DbFactory and the
		// plugin.
		settings.setProperty("hibernate.default_schema", schema);
		return DbFactory.connect(project, EnhancedReportDataModelPlugin.PLUGIN_NAME, settings, null);
	}

	/**
	 * A new report project, its name made unique from the given one, connected to a fresh schema.
	 */
	public static DbConnection connectNewProject(String projectName) throws CoreException {
		String schema = freshSchema();
		// The suffix runs from the last '_', so the counter alone is appended: "rootLater" with
		// schema "rmtest_lfls_2" becomes project "rootLater_2". That name is unique for this run
		// only.
		return connect(createProject(projectName + schema.substring(schema.lastIndexOf('_')), true), schema);
	}

	/**
	 * Saves a project below the parent, if there is one.
	 */
	public static Project project(DbSession session, String name, Project parent) {
		Project project = new Project();
		project.setName(name);
		project.setParent(parent);
		session.save(project);
		return project;
	}

	/**
	 * Saves a report in the project.
	 */
	public static Report report(DbSession session, String name, Project project) {
		Report report = new Report();
		report.setName(name);
		report.setProject(project);
		session.save(report);
		return report;
	}

	/**
	 * Saves a group of the report, below the parent if there is one.
	 */
	public static Grp group(DbSession session, Report report, Grp parent, String name, int serialize) {
		Grp group = new Grp();
		group.setName(name);
		group.setSerialize(serialize);
		// The group is linked to the report, and to its parent if there is one, before save.
		report.addGrp(group);
		if (parent != null) {
			parent.addChild(group);
		}
		session.save(group);
		return group;
	}

	/**
	 * Saves the test in the group.
	 */
	public static <T extends Test> T test(DbSession session, Grp group, T test, String name, ValuationEnum valuation) {
		// The test is returned with the caller's own type T, so a subclass instance stays typed as
		// that subclass.
		test.setName(name);
		test.setValuation(valuation);
		group.addTest(test);
		session.save(test);
		return test;
	}

	/**
	 * Runs a native statement (&SCHEMA for the schema) in a transaction of its own.
	 */
	public static void execute(DbConnection connection, String sql) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		session.createSQLQuery(sql).executeUpdate();
		session.commitTransaction();
	}

	/**
	 * The number of rows of a table of the connection's schema.
	 */
	public static int count(DbConnection connection, String table) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		// The value is read as Number because the type a native count(*) returns depends on the
		// database driver.
		Number count = (Number) session.createSQLQuery("select count(*) from &SCHEMA." + table).uniqueResult();
		session.commitTransaction();
		return count.intValue();
	}

	/**
	 * Drops the connection's schema and disconnects.
	 */
	public static void dropAndDisconnect(DbConnection connection) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		// a session a failed test left open must not block the drop for long
		session.createSQLQuery("set local lock_timeout = '10s'").executeUpdate();
		// With "if exists", dropping a schema that is already gone does not fail. "cascade"
		// removes its tables along with it.
		session.createSQLQuery("drop schema if exists &SCHEMA cascade").executeUpdate();
		// The commit ends the transaction, and the "set local" timeout ends with it.
		session.commitTransaction();
		// Disconnecting only after the commit lets the drop finish first.
		DbFactory.disconnect(connection);
	}
}

/*
 * Builds one Hibernate session factory from a plug-in's shared Configuration merged with
 * per-connection settings, and hands out DbSession objects that read this connection's listener
 * lists and default user. The constructor builds the factory and the schema creation script under
 * a lock on the configuration. It then probes the database once and records a status instead of
 * throwing. DbFactory reads and replaces that status while it checks and maintains the schema.
 * Schema work runs through execute, on a raw JDBC connection, in one transaction with a savepoint
 * per statement; dispose closes the factory.
 */
package de.vw.exam.client.utilities.hibernate;

import de.vw.exam.client.utilities.hibernate.listener.DbSessionListener;
import de.vw.exam.client.utilities.hibernate.listener.DbSessionOnPreFlushListener;
import de.vw.exam.client.utilities.hibernate.listener.DbSessionOnSaveListener;
import de.vw.exam.client.utilities.util.user.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.hibernate.JDBCException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;

/**
 * The connection of one workspace project to the database of one model plug-in. Its settings are
 * Hibernate properties laid over those of the plug-in's configuration; hibernate.default_schema
 * names the schema (public when unset).
 */
public class DbConnection {

	/**
	 * Code 12 lies in the range 12 to 14 that DbFactory treats as maintainable, so a plug-in that
	 * sets this status lets connect call maintainSchema.
	 */
	public static final IStatus STATUS_NO_SCHEMA = new Status(IStatus.ERROR, HibernatePlugin.PLUGIN_ID, 12,
			"The database holds no schema", null);
	/**
	 * Code 16 is outside DbFactory's maintainable range, so a connection with this status is never
	 * maintained implicitly.
	 */
	public static final IStatus STATUS_SCHEMA_ID_GENERATOR_FAULTY = new Status(IStatus.ERROR,
			HibernatePlugin.PLUGIN_ID, 16, "The id generator of the database cannot be repaired", null);
	/**
	 * Set by the constructor when the probe connection fails; DbFactory.connect then returns the
	 * connection before any plug-in check.
	 */
	static final int STATUS_CANNOT_CONNECT = 15;

	/**
	 * Package-private so DbSession and its interceptor can iterate them; copy-on-write lets
	 * listeners be added or removed while a session iterates, the running loop keeping its old
	 * snapshot.
	 */
	final CopyOnWriteArrayList<DbSessionOnSaveListener> saveListeners = new CopyOnWriteArrayList<DbSessionOnSaveListener>();
	final CopyOnWriteArrayList<DbSessionOnPreFlushListener> preFlushListeners = new CopyOnWriteArrayList<DbSessionOnPreFlushListener>();
	final CopyOnWriteArrayList<DbSessionListener> sessionListeners = new CopyOnWriteArrayList<DbSessionListener>();

	private final IProject project;
	private final IHibernateModelPlugin modelPlugin;
	private final Configuration configuration;
	private final SessionFactory sessionFactory;
	private final String url;
	private final String schema;
	private final String[] creationScript;
	private IStatus status = Status.OK_STATUS;
	/**
	 * Starts as the operating-system account name; each DbSession copies the reference at
	 * creation, so replacing it never changes an open session's user.
	 */
	private UserInfo defaultUser = new UserInfo(System.getProperty("user.name"));

	DbConnection(IProject project, IHibernateModelPlugin modelPlugin, Configuration configuration,
			Properties settings) {
		this.project = project;
		this.modelPlugin = modelPlugin;
		this.configuration = configuration;
		// The configuration is shared by all connections of the plug-in: its properties hold these
		// settings only while the session factory and the creation script are built.
		synchronized (configuration) {
			// Because settings are put last, they win on equal keys: shared
			// hibernate.default_schema=a with settings b gives b.
			Properties shared = configuration.getProperties();
			Properties merged = new Properties();
			merged.putAll(shared);
			merged.putAll(settings);
			configuration.setProperties(merged);
			try {
				sessionFactory = configuration.buildSessionFactory();
				// getDialect reads the session factory, so this must follow buildSessionFactory.
				creationScript = configuration.generateSchemaCreationScript(getDialect());
			} finally {
				// Restored in finally, so a failing build does not leave the shared configuration
				// holding this connection's settings.
				configuration.setProperties(shared);
			}
			// Read from merged, because the configuration's properties have already been set back
			// to the shared ones.
			url = merged.getProperty(Environment.URL);
			schema = merged.getProperty(Environment.DEFAULT_SCHEMA, "public");
		}
		try {
			// The probe takes one connection and returns it at once; a failure becomes an error
			// status rather than an exception, so the caller still gets an object.
			Connection jdbc = getConnectionProvider().getConnection();
			getConnectionProvider().closeConnection(jdbc);
		} catch (SQLException e) {
			status = new Status(IStatus.ERROR, HibernatePlugin.PLUGIN_ID, STATUS_CANNOT_CONNECT,
					"Cannot connect to the database " + url, e);
		}
	}

	public DbSession createSession() {
		// Every call opens a new Hibernate session, and the session listeners are told of it.
		return new DbSession(this, sessionFactory);
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	public boolean isInError() {
		// Only ERROR severity counts; a WARNING or INFO status is not in error.
		return status.getSeverity() == IStatus.ERROR;
	}

	public IProject getProject() {
		return project;
	}

	public IHibernateModelPlugin getModelPlugin() {
		return modelPlugin;
	}

	/**
	 * The kind of database the dialect speaks, or null if it is none of DbKind.
	 */
	public DbKind getDbKind() {
		// The dialect comes from the built factory, so any dialect but PostgreSQLDialect or a
		// subclass of it gives null.
		return getDialect() instanceof PostgreSQLDialect ? DbKind.POSTGRESQL : null;
	}

	/**
	 * Identifies the database and schema, so it is the same for every connection to them.
	 */
	public String getUniqueKey() {
		// With hibernate.default_schema unset the key ends in "|public".
		return url + "|" + schema;
	}

	public UserInfo getDefaultUserInfo() {
		return defaultUser;
	}

	/**
	 * Sessions created from now on work for this user. The password is not checked here: the
	 * database login comes from the settings.
	 */
	public void setDefaultUser(String name, String password) {
		// Open sessions keep the user they copied; the password is not used.
		defaultUser = new UserInfo(name);
	}

	/**
	 * The password is not used here either.
	 */
	public void setDefaultUserInfo(UserInfo userInfo, String password) {
		defaultUser = userInfo;
	}

	/**
	 * The tables of the mapping that exist in the schema, in lower case.
	 */
	public Set<String> getExistingRelevantTables() {
		// Table names of entity and collection mappings, lowercased into a sorted set so
		// duplicates collapse.
		Set<String> mapped = new TreeSet<String>();
		for (Iterator<?> it = configuration.getClassMappings(); it.hasNext();) {
			mapped.add(((PersistentClass) it.next()).getTable().getName().toLowerCase());
		}
		for (Iterator<?> it = configuration.getCollectionMappings(); it.hasNext();) {
			mapped.add(((Collection) it.next()).getCollectionTable().getName().toLowerCase());
		}
		Set<String> result = new TreeSet<String>();
		try {
			Connection jdbc = getConnectionProvider().getConnection();
			// Null catalog, all names, and type TABLE only, so views in the schema are never
			// reported.
			try (ResultSet tables = jdbc.getMetaData().getTables(null, schema, "%", new String[] { "TABLE" })) {
				while (tables.next()) {
					// Both sides are lowercased, so a difference in case between the database and
					// the mapping still matches.
					String table = tables.getString("TABLE_NAME").toLowerCase();
					if (mapped.contains(table)) {
						result.add(table);
					}
				}
			} finally {
				// The connection goes back to the provider whether or not reading fails.
				getConnectionProvider().closeConnection(jdbc);
			}
		} catch (SQLException e) {
			// Wrapped as an unchecked JDBCException, so callers need not declare SQLException.
			throw new JDBCException("Cannot read the tables of schema " + schema, e);
		}
		return result;
	}

	/**
	 * Creates the schema, if missing, and the tables, sequences and keys of the mapping in it.
	 */
	public void createSchema(IProgressMonitor monitor) throws SQLException {
		String[] statements = new String[creationScript.length + 1];
		// Prepended so the generated tables have a schema to go into; a script of 3 statements
		// runs as 4.
		statements[0] = "create schema if not exists " + schema;
		System.arraycopy(creationScript, 0, statements, 1, creationScript.length);
		// stopOnError is true, so any failure rolls back everything, the schema statement
		// included.
		execute(statements, true, monitor);
	}

	/**
	 * Runs the statements of the script, separated by semicolons at line ends, in one transaction.
	 * &SCHEMA stands for the connection's schema. With stopOnError a failing statement rolls all
	 * back and is thrown; without, it is skipped.
	 */
	public void executeScript(URL script, boolean stopOnError, IProgressMonitor monitor)
			throws IOException, SQLException {
		String text;
		try (InputStream in = script.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> statements = new ArrayList<String>();
		// The schema is replaced before splitting; a semicolon splits only when followed by a line
		// end or the end of text, so "a;\nb; c;" gives "a" and "b; c".
		for (String statement : replaceSchema(text).split(";\\s*(\\r?\\n|$)")) {
			// Blank pieces, such as those from empty lines, are dropped; the others are trimmed.
			if (!statement.isBlank()) {
				statements.add(statement.trim());
			}
		}
		execute(statements.toArray(new String[statements.size()]), stopOnError, monitor);
	}

	public void addSessionOnSaveListener(DbSessionOnSaveListener listener) {
		// addIfAbsent keeps a listener registered twice as one entry, so it is told once per
		// event.
		saveListeners.addIfAbsent(listener);
	}

	public void removeSessionOnSaveListener(DbSessionOnSaveListener listener) {
		saveListeners.remove(listener);
	}

	public void addSessionOnPreFlushListener(DbSessionOnPreFlushListener listener) {
		preFlushListeners.addIfAbsent(listener);
	}

	public void removeSessionOnPreFlushListener(DbSessionOnPreFlushListener listener) {
		preFlushListeners.remove(listener);
	}

	public void addSessionListener(DbSessionListener listener) {
		sessionListeners.addIfAbsent(listener);
	}

	public void removeSessionListener(DbSessionListener listener) {
		sessionListeners.remove(listener);
	}

	/**
	 * Closes the session factory and with it the pooled database connections.
	 */
	void dispose() {
		sessionFactory.close();
	}

	String replaceSchema(String sql) {
		// Package-private so DbSession.createSQLQuery uses the same replacement; "select * from
		// &SCHEMA.t" with schema public becomes "select * from public.t".
		return sql.replace("&SCHEMA", schema);
	}

	@Override
	public String toString() {
		// The project may be null, which prints as "null".
		return "DbConnection[" + (project == null ? null : project.getName()) + ", " + getUniqueKey() + "]";
	}

	private Dialect getDialect() {
		// Relies on the factory built by Hibernate implementing SessionFactoryImplementor.
		return ((SessionFactoryImplementor) sessionFactory).getDialect();
	}

	private ConnectionProvider getConnectionProvider() {
		return ((SessionFactoryImplementor) sessionFactory).getConnectionProvider();
	}

	private void execute(String[] statements, boolean stopOnError, IProgressMonitor monitor) throws SQLException {
		// One progress tick per statement, whether it succeeds or is skipped.
		SubMonitor progress = SubMonitor.convert(monitor, statements.length);
		Connection jdbc = getConnectionProvider().getConnection();
		try {
			// Auto-commit off makes all statements one transaction, committed once at the end.
			jdbc.setAutoCommit(false);
			try (Statement statement = jdbc.createStatement()) {
				for (String sql : statements) {
					try {
						// A savepoint before each statement lets a failure be undone alone; on
						// PostgreSQL a failed statement otherwise aborts the rest of the
						// transaction.
						statement.execute("savepoint script");
						statement.execute(sql);
					} catch (SQLException e) {
						if (stopOnError) {
							throw e;
						}
						// Undoes only the failed statement, keeping earlier ones for the final
						// commit.
						statement.execute("rollback to savepoint script");
					}
					progress.worked(1);
				}
				jdbc.commit();
			} catch (SQLException e) {
				// Any SQLException, thrown with stopOnError or from a savepoint or the commit,
				// rolls back the whole script.
				jdbc.rollback();
				throw e;
			}
		} finally {
			// The connection returns to the provider on every path.
			getConnectionProvider().closeConnection(jdbc);
		}
	}
}

/*
 * Acts as the Hibernate model plugin for report projects and registers itself with DbFactory. For
 * each DbConnection it supplies the Hibernate configuration, the schema version check, schema
 * creation or migration, and model upkeep. isSchemaValid compares the version stored in the
 * database with getPluginSchemaVersion and records the outcome as a connection status.
 * maintainSchema later reads that status to choose between creating the schema plus default
 * contents and running the listed migration scripts. Version reads and UUID upkeep switch the
 * connection to a fixed default user and restore the previous user in a finally block. As a
 * lifecycle listener it seeds the everyone role, its admin rule and the current user when a
 * relevant connection is created.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ModelNewIdChecker;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.report.datamodel.userrights.DbModelWriteInterceptor;
import de.vw.exam.client.report.datamodel.userrights.ModelWriteNotifier;
import de.vw.exam.client.report.datamodel.userrights.ModelWriteRightChecker;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.HibernatePlugin;
import de.vw.exam.client.utilities.hibernate.IHibernateModelPlugin;
import de.vw.exam.client.utilities.hibernate.Translated;
import de.vw.exam.client.utilities.hibernate.events.ILifecycleListener;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.plugin.AbstractBasicUIPlugin;
import de.vw.exam.client.utilities.util.project.IProjectLifecycleListener;
import de.vw.exam.client.utilities.util.user.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.id.UUIDHexGenerator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class EnhancedReportDataModelPlugin extends AbstractBasicUIPlugin
        implements IHibernateModelPlugin, ILifecycleListener
{
	/**
	 * Built once per instance in the constructor and handed out by getModelWriteNotifier.
	 */
	private ModelWriteNotifier modelWriteNotifier;

	public EnhancedReportDataModelPlugin()
	{
		modelWriteNotifier = new ModelWriteNotifier();

		// Publishes this instance through the static field; start passes it to DbFactory and
		// getConfiguration reaches the bundle through getDefault.
		plugin = this;
	}

	public static final String PLUGIN_NAME = "de.vw.exam.client.report.datamodel";

	private static final String RELATIVE_PATH_TO_HIBERNATE_CONFIG_XML = "hibernate.cfg.xml";
	private static final String SQL_DIRECTORY = "sql/";
	private static final String SUPPORTED_MIGRATIONS = "supported migrations.txt";
	private static final String DEFAULT_CONTENTS_SQL = "default contents.sql";
	/**
	 * Evaluated when this class is initialised, so HibernatePlugin.getPlugin() must already return
	 * an instance at that point.
	 */
	private static final String HIBERNATE_PLUGIN_NAME = HibernatePlugin
	        .getPlugin().getSymbolicName();

	/** Password of the default user used to read and maintain the schema model. */
	private static final String DEFAULT_USER_PASSWORD = "<default-user-password>";

	/**
	 * Shared by every connection of this plugin and built lazily inside the synchronized
	 * getConfiguration.
	 */
	private static Configuration hibernateConfiguration = null;
	/**
	 * Key of the Eclipse project session property under which getRootProject caches the root
	 * Project.
	 */
	private static final QualifiedName ROOT_NAME = new QualifiedName(
	        "RootPkg", "RootPkg");

	private static EnhancedReportDataModelPlugin plugin;

	/**
	 * Notified in registration order by created; an instance registered twice is called twice, and
	 * unregistering removes one entry.
	 */
	private static List<IProjectLifecycleListener> listeners = new ArrayList<IProjectLifecycleListener>();
	private String pluginFullVersion;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);

		// Full bundle version from the manifest header, kept separate from the schema version that
		// getPluginSchemaVersion returns.
		pluginFullVersion = getBundle().getHeaders().get(
		        Constants.BUNDLE_VERSION);

		// Registered under the bundle symbolic name; stop removes it under the same name.
		DbFactory.addHibernateModelPlugin(getName(), plugin);
		ModelWriteRightChecker.getInstance().register();
		DbFactory.getLifecycleNotifier().register(this);
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);

		DbFactory.removeHibernateModelPlugin(getName());
		ModelWriteRightChecker.getInstance().unregister();
		DbFactory.getLifecycleNotifier().unregister(this);
	}

	/**
	 * Turns off write-right checking for the whole application; only start registers the checker
	 * again.
	 */
	public void disableModelWriteRightChecks()
	{
		ModelWriteRightChecker.getInstance().unregister();
	}

	public static EnhancedReportDataModelPlugin getDefault()
	{
		return plugin;
	}

	@Override
	public String getName()
	{
		return getBundle().getSymbolicName();
	}

	@Override
	public synchronized Configuration getConfiguration(IProgressMonitor monitor)
	        throws HibernateException
	{
		// Built only on the first call. If resolving the file throws IOException, the stack trace
		// is printed, null is returned, and the field stays null so the next call tries again.
		if (hibernateConfiguration == null)
		{
			Path path = new Path(RELATIVE_PATH_TO_HIBERNATE_CONFIG_XML);
			Bundle bundle = EnhancedReportDataModelPlugin.getDefault()
			        .getBundle();
			URL file = FileLocator.find(bundle, path, null);
			try
			{
				URL fileInBundle = FileLocator.resolve(file);
				hibernateConfiguration = DbFactory
				        .createConfiguration(null, fileInBundle);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return hibernateConfiguration;
	}

	@Override
	public boolean isSchemaValid(DbConnection connection,
	        IProgressMonitor monitor)
	{
		IStatus status = connection.getStatus();
		// A connection that already carries status code 15 from the Hibernate plugin is reported
		// invalid without reading the database.
		if (status.getCode() == 15
		        && HIBERNATE_PLUGIN_NAME.equals(status.getPlugin()))
		{
			return false;
		}
		String schemaVersion = getSchemaVersion(connection);
		// A missing reportmodel table yields null, and an empty version is handled the same way:
		// both mark the connection as having no schema.
		if (schemaVersion == null || schemaVersion.isEmpty())
		{
			connection.setStatus(DbConnection.STATUS_NO_SCHEMA);
			return false;
		}
		else
		{
			// Code 14 is used when the versions differ and no migration is listed, and when the
			// versions match but the connection is still marked as having no schema.
			IStatus statusUnknownSchemaVersion = new Status(IStatus.ERROR,
			        HIBERNATE_PLUGIN_NAME,
			        14,
			        Translated.statusMessageConnectionSchemaMismatch, null);
			String pluginVersion = getPluginSchemaVersion();
			// Example: database version r4.9 against plugin version r5.0a looks up the key
			// r4.9_to_r5.0a. If the key is listed, the status gets code 13 with both versions in
			// its message; otherwise it gets code 14.
			if (!schemaVersion.equals(pluginVersion))
			{
				String[] migrationFiles = getMigrationFiles(connection,
				        schemaVersion, pluginVersion);
				if (migrationFiles != null)
				{
					String msg = "Database schema version {0} does not match software version {1}.";
					String message = MessageFormat.format(msg,
					        new Object[] { schemaVersion, pluginVersion });
					IStatus statusWrongSchemaVersion = new Status(
					        IStatus.ERROR,
					        HIBERNATE_PLUGIN_NAME,
					        13,
					        message, null);
					connection.setStatus(statusWrongSchemaVersion);
				}
				else
				{
					connection.setStatus(statusUnknownSchemaVersion);
				}
				return false;
			}
			else if (connection.getStatus() == DbConnection.STATUS_NO_SCHEMA)
			{
				connection.setStatus(statusUnknownSchemaVersion);
				return false;
			}
			else if (!ModelNewIdChecker.getInstance().init(connection))
			{
				connection
				        .setStatus(DbConnection.STATUS_SCHEMA_ID_GENERATOR_FAULTY);
				return false;
			}
		}
		return true;
	}

	@Override
	public void maintainSchema(DbConnection connection,
	        IProgressMonitor monitor) throws IOException, SQLException
	{
		// Ten work units: five for creating the schema and five for the import script; the
		// migration branch resets the remaining work to one unit per script.
		SubMonitor subMonitor = SubMonitor.convert(monitor,
		        Translated.progressStepCreatingHibernateConfiguration, 10);
		IStatus status = connection.getStatus();
		// Only statuses raised by the Hibernate plugin are handled; any other status leaves the
		// database untouched.
		if (!HIBERNATE_PLUGIN_NAME.equals(status.getPlugin()))
		{
			return;
		}
		int code = status.getCode();
		// Code 12 creates the schema and then loads the default contents for this database kind.
		if (code == 12)
		{
			connection.createSchema(subMonitor.newChild(5));

			String importFile = getImportFile(connection);
			URL scriptURL = resolveFileName(importFile);
			// A missing import script is only logged, so the schema stays created without default
			// contents.
			if (scriptURL == null)
			{
				Log.logger(this).error(
						"Import file does not exist: \"", importFile, "\"");
			}
			else
			{
				connection.executeScript(scriptURL, true,
						subMonitor.newChild(5));
			}
		}
		else
		{
			String dbVersion = getSchemaVersion(connection);
			String pluginVersion = getPluginSchemaVersion();
			// Codes 13 and 14 both repeat the migration lookup. Scripts run in the order listed,
			// and a missing one is logged and skipped.
			if (code == 13 || code == 14)
			{
				String[] migrationFiles = getMigrationFiles(connection,
						dbVersion, pluginVersion);
				if (migrationFiles != null)
				{
					subMonitor.setWorkRemaining(migrationFiles.length);
					for (String migrationFile : migrationFiles)
					{
						URL scriptURL = resolveFileName(migrationFile);
						if (scriptURL == null)
						{
							Log.logger(this).error(
									"Migration file does not exist: \"",
									migrationFile, "\"");
						}
						else
						{
							connection.executeScript(scriptURL, true,
									subMonitor.newChild(1));
						}
					}
					return;
				}
			}
			// Reached for any other code, or when no migration is listed for the version pair.
			throw new HibernateException(
					"Cannot migrate schema from " + dbVersion + " to " + pluginVersion); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Override
	public void maintainModel(DbConnection connection,
	        IProgressMonitor monitor) throws HibernateException
	{
		// Model upkeep consists only of making sure the report model row carries a UUID.
		maintainSchemaUUID(connection);
	}

	@Override
	public void created(DbConnection connection,
	        IProgressMonitor monitor)
	{
		// Each new connection gets its own write interceptor before any listener hears about its
		// project.
		new DbModelWriteInterceptor().registerAt(connection);
		for (IProjectLifecycleListener projectLifecycleListener : listeners)
		{
			projectLifecycleListener.projectCreated(connection.getProject());
		}
	}

	/**
	 * registers a listener to receive IProjectLifeCycle events
	 * 
	 * @param listener
	 *             IProjectLifeCycle
	 */
	public static void registerLifecycleListener(
			IProjectLifecycleListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * unregisters the given listener
	 * 
	 * @param listener
	 *             IProjectLifeCycle
	 * @see #registerLifecycleListener(IProjectLifecycleListener)
	 */
	public static void unregisterLifecycleListener(
			IProjectLifecycleListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * The first call for an IProject loads the root from ProjectHome and caches it on the project.
	 * Later calls reload the cached root through the given session instead of returning the stored
	 * instance.
	 */
	public Project getRootProject(IProject project, DbSession session)
			throws CoreException
	{
		Project root = (Project) project.getSessionProperty(ROOT_NAME);
		if (root == null)
		{
			root = ProjectHome.getRootProject(session);
			project.setSessionProperty(ROOT_NAME, root);
		}
		else
		{
			root = root.reload(session);
		}
		return root;
	}

	private static String getImportFile(DbConnection connection)
	{
		DbKind dbKind = connection.getDbKind();
		if (dbKind == null)
		{
			return null;
		}
		// For a script directory string d, the result is sql/d/default contents.sql.
		String directory = SQL_DIRECTORY + dbKind.getScriptDirectoryString()
				+ '/';
		String file = directory + DEFAULT_CONTENTS_SQL;
		return file;
	}

	/**
	 * One lazily loaded migration table per DbKind, indexed by ordinal.
	 */
	private static final Properties[] MIGRATIONS = new Properties[DbKind.VALUES_COUNT];

	private String[] getMigrationFiles(DbConnection connection,
			String dbVersion, String pluginVersion)
	{
		DbKind dbKind = connection.getDbKind();
		if (dbKind == null)
		{
			return null;
		}
		String directory = SQL_DIRECTORY + dbKind.getScriptDirectoryString()
				+ '/';
		// On IOException the method returns null and leaves the slot empty, so a later call loads
		// the file again.
		Properties properties = MIGRATIONS[dbKind.ordinal()];
		if (properties == null)
		{
			String filename = directory + SUPPORTED_MIGRATIONS;
			properties = new Properties();
			// Loaded through the class loader from the classpath root, whereas the scripts
			// themselves are resolved inside the bundle.
			try (InputStream inputStream = getClass().getClassLoader()
					.getResourceAsStream(filename))
			{
				properties.load(inputStream);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			MIGRATIONS[dbKind.ordinal()] = properties;
		}
		// Example: a value a.sql,b.sql under r4.9_to_r5.0a becomes sql/d/a.sql and sql/d/b.sql.
		// Entries are split on commas without trimming, so any spaces stay part of the file names.
		String files = properties.getProperty(dbVersion + "_to_" + pluginVersion); //$NON-NLS-1$
		if (files == null)
		{
			return null;
		}
		String[] result = files.split(",");
		for (int i = result.length - 1; i >= 0; --i)
		{
			result[i] = directory + result[i];
		}
		return result;
	}

	private static String getSchemaVersion(DbConnection connection)
	{
		// Without the reportmodel table there is nothing to read, and isSchemaValid treats null as
		// no schema.
		if (!connection.getExistingRelevantTables().contains("reportmodel"))
		{
			return null;
		}

		// The version is read as the fixed default user with an empty name. The caller's user is
		// restored in finally even if the read throws.
		UserInfo oldUser = connection.getDefaultUserInfo();
		try
		{
			connection.setDefaultUser("", DEFAULT_USER_PASSWORD);
			DbSession session = connection.createSession();
			session.beginTransaction();
			String version = ReportHome.findReportModelVersion(session);
			session.commitTransaction();
			return version;
		}
		finally
		{
			connection.setDefaultUserInfo(oldUser, DEFAULT_USER_PASSWORD);
		}
	}

	private static void maintainSchemaUUID(DbConnection connection)
	{
		UserInfo oldUser = connection.getDefaultUserInfo();
		try
		{
			connection.setDefaultUser("", DEFAULT_USER_PASSWORD);
			DbSession session = connection.createSession();
			session.beginTransaction();
			Reportmodel model = ReportHome.findReportModel(session);
			// A UUID is generated only when none is stored or it is empty; an existing UUID is
			// kept.
			if (model.getUuid() == null || model.getUuid().isEmpty())
			{
		    	UUIDHexGenerator generator = new UUIDHexGenerator();
				model.setUuid(generator.generate(null, null).toString());
			}
			session.commitTransaction();
		}
		finally
		{
			connection.setDefaultUserInfo(oldUser, DEFAULT_USER_PASSWORD);
		}
	}

	public String getPluginFullVersion()
	{
		return pluginFullVersion;
	}

	@Override
	public String getPluginSchemaVersion()
	{
		// This value is compared with the database version and forms the target half of every
		// migration key, so each supported migrations file needs entries ending in _to_ followed
		// by it.
		return "r5.0a"; //$NON-NLS-1$
	}

	@Override
	public boolean supportsImplicitMaintenance()
	{
		return true;
	}

	/**
	 * Returns null when the file is not in the bundle. An IOException from resolving an existing
	 * entry propagates to the caller.
	 */
	private URL resolveFileName(String relativeFileName) throws IOException
	{
		Path path = new Path(relativeFileName);
		Bundle bundle = getBundle();
		URL file = FileLocator.find(bundle, path, null);
		if (file == null)
		{
			return null;
		}
		URL fileInBundle = FileLocator.resolve(file);
		return fileInBundle;
	}

	public ModelWriteNotifier getModelWriteNotifier()
	{
		return modelWriteNotifier;
	}

	@Override
	public void objectCreated(Object container, Object newObject)
	{
		// Only error-free connections whose project is an open report project are seeded.
		if (newObject instanceof DbConnection)
		{
			DbConnection connection = (DbConnection) newObject;
			if (!connection.isInError() && isConnectionRelevant(connection))
			{
				DbSession session = connection.createSession();
				session.beginTransaction();
				try
				{
					// The admin rule is created only together with a new everyone role, so a
					// database that already has the role gets no second rule.
					if (ProjectHome.findEveryoneRole(session) == null)
					{
						ProjectHome.findOrCreateEveryoneRole(session);
						createEveryoneAdminRule(session);
					}
					// Role creation and user registration share one transaction, which is
					// committed only after findOrCreateUser. The finally block closes the session
					// on every path.
					if (!session.getUserInfo().isValid())
					{
						return;
					}
					ProjectHome.findOrCreateUser(session);
					session.commitTransaction();
				}
				catch (HibernateException hibernateException)
				{
					Log.logger(this).error(
							"Error while initializing DbSession for "
									+ connection.toString() + ": ",
							hibernateException);
				}
				finally
				{
					session.close();
				}
			}
		}
	}

	/**
	 * Grants ADMIN on the root project of the session's connection to the everyone role. Hibernate
	 * and core errors are logged and not rethrown.
	 */
	private static void createEveryoneAdminRule(DbSession session)
	{
		try
		{
			ProjectHome.createUserAuthorization(session, getDefault()
					.getRootProject(session.getDbConnection().getProject(),
							session), AuthorizationKind.ADMIN,
					ProjectHome.findEveryoneRole(session));
		}
		catch (HibernateException hibernateException)
		{
			Log.logger(EnhancedReportDataModelPlugin.class).error(
					"Error while initializing DbSession for "
							+ session.getDbConnection().toString() + ": ",
					hibernateException);
		}
		catch (CoreException coreException)
		{
			Log.logger(EnhancedReportDataModelPlugin.class).error(
					"Error while initializing DbSession for "
							+ session.getDbConnection().toString() + ": ",
					coreException);
		}
	}

	@Override
	public void objectDisposed(Object container, Object disposedObject)
	{
	}

	/**
	 * A connection is relevant only when it has a model plugin and its project is open and has the
	 * report project nature.
	 */
	private static boolean isConnectionRelevant(DbConnection connection)
	{
		if (connection != null && connection.getModelPlugin() != null)
		{
			IProject project = connection.getProject();
			if (!ProjectHelper.isOpenAndHasReportProjectNature(project))
			{
				return false;
			}
			return true;
		}
		return false;
	}
}

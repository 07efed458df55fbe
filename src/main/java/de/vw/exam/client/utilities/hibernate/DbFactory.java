/*
 * Keeps a static registry of model plug-ins by name and builds DbConnections for workspace
 * projects through them. connect creates the connection, then drives the plug-in's callbacks in a
 * fixed order. First comes isSchemaValid, possibly followed by maintainSchema and a second
 * isSchemaValid, then maintainModel and created, and last the lifecycle notifier. Failures in
 * those steps are logged and turned into an error status on the connection rather than thrown.
 * disconnect tells the notifier before the session factory is closed.
 */
package de.vw.exam.client.utilities.hibernate;

import de.vw.exam.client.utilities.hibernate.events.LifecycleNotifier;
import de.vw.exam.client.utilities.util.log.Log;

import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;

/**
 * Holds the registered model plug-ins and connects workspace projects to their databases.
 */
public final class DbFactory {

	/**
	 * A ConcurrentHashMap, so registration and lookup may come from any thread; registering a name
	 * again replaces the plug-in, and a null name or plug-in throws.
	 */
	private static final Map<String, IHibernateModelPlugin> MODEL_PLUGINS = new ConcurrentHashMap<String, IHibernateModelPlugin>();
	private static final LifecycleNotifier LIFECYCLE_NOTIFIER = new LifecycleNotifier();

	private DbFactory() {
	}

	public static void addHibernateModelPlugin(String name, IHibernateModelPlugin plugin) {
		MODEL_PLUGINS.put(name, plugin);
	}

	public static void removeHibernateModelPlugin(String name) {
		MODEL_PLUGINS.remove(name);
	}

	public static IHibernateModelPlugin getHibernateModelPlugin(String name) {
		return MODEL_PLUGINS.get(name);
	}

	/**
	 * Tells its listeners of each connection made and disposed.
	 */
	public static LifecycleNotifier getLifecycleNotifier() {
		return LIFECYCLE_NOTIFIER;
	}

	/**
	 * Reads a hibernate.cfg.xml, laid over the given properties (which may be null) and Hibernate's
	 * own, which include the hibernate.* system properties.
	 */
	public static Configuration createConfiguration(Properties properties, URL configXml) throws HibernateException {
		Configuration configuration = new Configuration();
		if (properties != null) {
			configuration.addProperties(properties);
		}
		return configuration.configure(configXml);
	}

	/**
	 * Connects the project to the database of the registered model plug-in. A database that cannot
	 * be reached gives a connection with status code 15. Otherwise the plug-in checks the schema and,
	 * if it asks for it and allows it, maintains it; only a valid schema then goes on to
	 * maintainModel, created and the lifecycle listeners. A connection whose schema stays invalid
	 * keeps the status the plug-in set.
	 *
	 * @param settings Hibernate properties for this connection, laid over the plug-in's configuration
	 */
	public static DbConnection connect(IProject project, String modelPluginName, Properties settings,
			IProgressMonitor monitor) {
		IHibernateModelPlugin plugin = MODEL_PLUGINS.get(modelPluginName);
		// An unknown name throws, instead of giving a connection in error.
		if (plugin == null) {
			throw new IllegalArgumentException("No model plug-in registered as " + modelPluginName);
		}
		DbConnection connection = new DbConnection(project, plugin, plugin.getConfiguration(monitor), settings);
		// An unreachable database (code 15) skips all plug-in checks.
		if (connection.isInError()) {
			return connection;
		}
		try {
			boolean valid = plugin.isSchemaValid(connection, monitor);
			// Maintenance needs a status from this layer with code 12 to 14 and a plug-in that
			// allows it: STATUS_NO_SCHEMA (12) qualifies, code 16 does not.
			if (!valid && isMaintainable(connection.getStatus()) && plugin.supportsImplicitMaintenance()) {
				plugin.maintainSchema(connection, monitor);
				// Reset to OK so the second check alone decides; if the schema is still invalid,
				// the status that check set stays.
				connection.setStatus(Status.OK_STATUS);
				valid = plugin.isSchemaValid(connection, monitor);
			}
			if (valid) {
				plugin.maintainModel(connection, monitor);
				plugin.created(connection, monitor);
				LIFECYCLE_NOTIFIER.objectCreated(project, connection);
			}
		} catch (Exception e) {
			// Any exception from the plug-in lands here, including one from maintainSchema before
			// the status was reset.
			Log.logger(DbFactory.class).error("Cannot connect ", project.getName(), ": ", e);
			IStatus status = connection.getStatus();
			// Keeps the plug-in id and code of the current status but makes it ERROR with the
			// exception's text; a failing maintainSchema at code 12 leaves an ERROR with code 12.
			connection.setStatus(new Status(IStatus.ERROR, status.getPlugin(), status.getCode(), e.toString(), e));
		}
		return connection;
	}

	/**
	 * Tells the lifecycle listeners that the connection is gone and closes it.
	 */
	public static void disconnect(DbConnection connection) {
		// Listeners are told while the session factory is still open.
		LIFECYCLE_NOTIFIER.objectDisposed(connection.getProject(), connection);
		connection.dispose();
	}

	private static boolean isMaintainable(IStatus status) {
		int code = status.getCode();
		// Both bounds are inclusive, so 12, 13 and 14 qualify; 15 (cannot connect) and 16 do not.
		return HibernatePlugin.PLUGIN_ID.equals(status.getPlugin()) && code >= 12 && code <= 14;
	}
}

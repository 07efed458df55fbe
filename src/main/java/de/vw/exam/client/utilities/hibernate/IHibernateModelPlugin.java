/*
 * Callbacks a model plug-in supplies; DbFactory.connect calls isSchemaValid, maintainSchema only
 * when allowed, then maintainModel and created only for a valid schema.
 */
package de.vw.exam.client.utilities.hibernate;

import java.io.IOException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;

/**
 * A plug-in that brings a Hibernate model. DbFactory drives these callbacks when it connects a
 * workspace project to the model's database.
 */
public interface IHibernateModelPlugin {

	String getName();

	/**
	 * Called before connect's error handling begins, so its exceptions reach connect's caller.
	 */
	Configuration getConfiguration(IProgressMonitor monitor) throws HibernateException;

	/**
	 * Returns false and sets the connection status when the schema cannot be used as it is.
	 */
	boolean isSchemaValid(DbConnection connection, IProgressMonitor monitor);

	/**
	 * Creates or migrates the schema, as the connection status asks.
	 */
	void maintainSchema(DbConnection connection, IProgressMonitor monitor) throws IOException, SQLException;

	/**
	 * Its exceptions become the connection's error status, and created is then skipped.
	 */
	void maintainModel(DbConnection connection, IProgressMonitor monitor) throws HibernateException;

	void created(DbConnection connection, IProgressMonitor monitor);

	String getPluginSchemaVersion();

	boolean supportsImplicitMaintenance();
}

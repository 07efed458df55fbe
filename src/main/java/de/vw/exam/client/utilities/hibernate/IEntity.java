/*
 * Implemented by mapped entities; DbSession's interceptor calls setDbSession whenever it loads or
 * saves one.
 */
package de.vw.exam.client.utilities.hibernate;

/**
 * A persistent object that knows the session it was loaded or saved in.
 */
public interface IEntity {

	Long getId();

	DbConnection getDbConnection();

	void setDbSession(DbSession session);
}

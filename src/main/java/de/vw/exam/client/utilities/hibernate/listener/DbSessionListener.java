/*
 * Callbacks DbSession fires: sessionCreated at the end of its constructor, and sessionClosed once,
 * after its Hibernate session is closed.
 */
package de.vw.exam.client.utilities.hibernate.listener;

import de.vw.exam.client.utilities.hibernate.DbSession;

/**
 * Told when a session of the connection it is registered at is created or closed.
 */
public interface DbSessionListener {

	void sessionCreated(DbSession session);

	void sessionClosed(DbSession session);
}

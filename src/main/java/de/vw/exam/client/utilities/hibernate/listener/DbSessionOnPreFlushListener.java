package de.vw.exam.client.utilities.hibernate.listener;

import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.Iterator;

import org.hibernate.CallbackException;

/**
 * Told before a session of the connection it is registered at flushes.
 */
public interface DbSessionOnPreFlushListener {

	/**
	 * @param iterator the entities of the session
	 * @throws CallbackException to refuse the flush
	 */
	void onPreFlush(DbSession session, Iterator<Object> iterator) throws CallbackException;
}

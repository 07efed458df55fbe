package de.vw.exam.client.utilities.hibernate.listener;

import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

import org.hibernate.CallbackException;
import org.hibernate.type.Type;

/**
 * Told when a session of the connection it is registered at saves a new entity.
 */
public interface DbSessionOnSaveListener {

	/**
	 * @return true if the listener changed the state array
	 * @throws CallbackException to refuse the save
	 */
	boolean onSave(DbSession session, Object entity, Serializable id, Object[] state, String[] propertyNames,
			Type[] types) throws CallbackException;
}

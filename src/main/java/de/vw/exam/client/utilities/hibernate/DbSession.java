/*
 * Wraps a Hibernate Session that is opened with an interceptor forwarding load, save and pre-flush
 * callbacks to the owning DbConnection's listener lists. It tracks the current transaction, a
 * rollback-only flag and a callback depth shared by save and the interceptor. commitTransaction
 * flushes, commits with flushing suspended and, by default, closes the session. close rolls back
 * anything open and tells the session listeners. The creating thread is recorded so callers can
 * check they are on it.
 */
package de.vw.exam.client.utilities.hibernate;

import de.vw.exam.client.utilities.hibernate.listener.DbSessionListener;
import de.vw.exam.client.utilities.hibernate.listener.DbSessionOnPreFlushListener;
import de.vw.exam.client.utilities.hibernate.listener.DbSessionOnSaveListener;
import de.vw.exam.client.utilities.util.user.UserInfo;

import java.io.Serializable;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.hibernate.EmptyInterceptor;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

/**
 * One Hibernate session of a DbConnection, working for the connection's default user at the time
 * it was created. It tells the connection's listeners of its creation, saves, flushes and closing,
 * and gives each entity it loads or saves to itself.
 */
public class DbSession {

	/**
	 * commitTransaction builds its rollback-only exception from the session's current status, so
	 * setting this one first reports its message.
	 */
	public static final IStatus STATUS_ROLLBACK_ONLY = new Status(IStatus.ERROR, HibernatePlugin.PLUGIN_ID, 20,
			"The transaction is marked rollback-only", null);

	private final DbConnection connection;
	private final UserInfo userInfo;
	/**
	 * Captured when the session is constructed.
	 */
	private final Thread thread = Thread.currentThread();
	private final Session session;
	/**
	 * Null before beginTransaction and after a commit or rollback.
	 */
	private Transaction transaction;
	private boolean rollbackOnly;
	/** How many save and flush callbacks are running; a save inside one must not flush. */
	private int callbackDepth;
	private boolean closed;
	private IStatus status = Status.OK_STATUS;
	private boolean autoFlushAtCommit = true;
	private boolean autoCloseAtCommit = true;

	DbSession(DbConnection connection, SessionFactory factory) {
		this.connection = connection;
		this.userInfo = connection.getDefaultUserInfo();
		// The interceptor is an inner class, so it reaches callbackDepth and the connection's
		// listener lists.
		this.session = factory.openSession(new ListenerInterceptor());
		// Last in the constructor, so listeners see a fully set-up session.
		for (DbSessionListener listener : connection.sessionListeners) {
			listener.sessionCreated(this);
		}
	}

	public Object get(Class<?> entityClass, Serializable id) {
		return session.get(entityClass, id);
	}

	/**
	 * Saves and flushes at once, so that the new row is visible to the queries that follow in the
	 * same transaction, the non-flushing ones included. A save made by a save or flush listener is
	 * written by the flush that follows the save, or that is running.
	 */
	public Serializable save(Object entity) {
		Serializable id = session.save(entity);
		// A save listener that saves an audit row runs at depth 1, so that row is only queued and
		// written by the surrounding flush.
		if (callbackDepth == 0) {
			session.flush();
		}
		return id;
	}

	public void delete(Object entity) {
		session.delete(entity);
	}

	public void flush() {
		session.flush();
	}

	public void beginTransaction() {
		// Cleared so a flag from an earlier transaction does not carry into this one.
		rollbackOnly = false;
		transaction = session.beginTransaction();
	}

	/**
	 * Flushes (if auto flush is on) and commits. A transaction marked rollback-only, or one whose
	 * flush or commit fails, is rolled back and the failure thrown. After a commit the session is
	 * closed if auto close is on.
	 */
	public void commitTransaction() {
		try {
			// A rollback-only transaction is not flushed, so its pending changes are never sent to
			// the database.
			if (autoFlushAtCommit && !rollbackOnly) {
				session.flush();
			}
			if (rollbackOnly) {
				// Caught below, so the transaction is rolled back before the exception leaves.
				throw new HibernateException(status.getMessage(), status.getException());
			}
			// MANUAL keeps Hibernate's commit from flushing again, which also honours
			// autoFlushAtCommit off; finally restores AUTO even if the commit fails.
			session.setFlushMode(FlushMode.MANUAL);
			try {
				transaction.commit();
			} finally {
				session.setFlushMode(FlushMode.AUTO);
			}
		} catch (RuntimeException e) {
			rollbackTransaction();
			throw e;
		}
		// Cleared only on success; on failure rollbackTransaction has already cleared it.
		transaction = null;
		// With auto close on, a session serves a single committed transaction.
		if (autoCloseAtCommit) {
			close();
		}
	}

	public void rollbackTransaction() {
		// Rolls back only an active transaction, so a second call, or a call with no transaction
		// begun, does nothing.
		if (isInsideTransaction()) {
			transaction.rollback();
		}
		transaction = null;
	}

	public boolean isInsideTransaction() {
		return transaction != null && transaction.isActive();
	}

	public void setRollbackOnly() {
		// Only marks the transaction; the rollback happens at commit.
		rollbackOnly = true;
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	public boolean isAutoFlushAtCommit() {
		return autoFlushAtCommit;
	}

	public void setAutoFlushAtCommit(boolean autoFlushAtCommit) {
		this.autoFlushAtCommit = autoFlushAtCommit;
	}

	public boolean isAutoCloseAtCommit() {
		return autoCloseAtCommit;
	}

	public void setAutoCloseAtCommit(boolean autoCloseAtCommit) {
		this.autoCloseAtCommit = autoCloseAtCommit;
	}

	/**
	 * A query that flushes the session first, where its tables have pending changes.
	 */
	public Query getNamedQuery(String name) {
		return session.getNamedQuery(name);
	}

	/**
	 * A query that never flushes; safe to run from save and flush listeners.
	 */
	public Query getNamedQueryNonFlushing(String name) {
		Query query = session.getNamedQuery(name);
		// MANUAL stops this query from flushing pending changes before it runs.
		query.setFlushMode(FlushMode.MANUAL);
		return query;
	}

	/**
	 * A native query, with &SCHEMA replaced by the connection's schema.
	 */
	public SQLQuery createSQLQuery(String sql) {
		return session.createSQLQuery(connection.replaceSchema(sql));
	}

	/**
	 * Rolls back an open transaction and closes; a second call does nothing.
	 */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			// The Hibernate session is closed and listeners are told even when the rollback
			// throws.
			rollbackTransaction();
		} finally {
			session.close();
			for (DbSessionListener listener : connection.sessionListeners) {
				listener.sessionClosed(this);
			}
		}
	}

	public DbConnection getDbConnection() {
		return connection;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public Session getSession() {
		return session;
	}

	public boolean isSessionValid() {
		return session.isOpen();
	}

	public boolean isSessionForCurrentThread() {
		// True only on the thread that constructed the session.
		return thread == Thread.currentThread();
	}

	@Override
	public String toString() {
		return "DbSession[user " + userInfo + ", " + connection + "]";
	}

	/**
	 * Passes Hibernate's callbacks on to the connection's listeners.
	 */
	private class ListenerInterceptor extends EmptyInterceptor {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
			// False tells Hibernate the loaded state was not changed.
			attach(entity);
			return false;
		}

		@Override
		public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
			// Attached before the listeners run, so they can reach the entity's session.
			attach(entity);
			boolean changed = false;
			// Raised around the listeners so that saves they make skip the immediate flush.
			callbackDepth++;
			try {
				for (DbSessionOnSaveListener listener : connection.saveListeners) {
					// The non-short-circuit |= lets every listener run, and any true marks the
					// state as changed.
					changed |= listener.onSave(DbSession.this, entity, id, state, propertyNames, types);
				}
			} finally {
				callbackDepth--;
			}
			return changed;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void preFlush(@SuppressWarnings("rawtypes") Iterator entities) {
			// Saves made by pre-flush listeners are likewise not flushed on their own.
			callbackDepth++;
			try {
				for (DbSessionOnPreFlushListener listener : connection.preFlushListeners) {
					listener.onPreFlush(DbSession.this, entities);
				}
			} finally {
				callbackDepth--;
			}
		}

		private void attach(Object entity) {
			// Objects that are not IEntity are left untouched.
			if (entity instanceof IEntity) {
				((IEntity) entity).setDbSession(DbSession.this);
			}
		}
	}
}

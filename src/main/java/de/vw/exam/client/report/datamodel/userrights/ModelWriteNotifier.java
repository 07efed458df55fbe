/*
 * Fans out persistence events from a database session to the listeners registered for each event
 * kind, keeping one listener array per kind. Register and unregister methods are synchronized and
 * swap in a new array instead of changing the old one. A notify loop that is already running
 * therefore keeps the array it started with. A kind with no listeners holds null, which every
 * notify method skips. Listeners are called in registration order: created and modified combine
 * the answers, find dirty takes the first answer, and a VetoException from any listener stops the
 * loop and reaches the caller.
 */
package de.vw.exam.client.report.datamodel.userrights;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.VetoException;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.event.FlushEntityEvent;
import org.hibernate.type.Type;

public class ModelWriteNotifier {

	/**
	 * Each of these fields is either null or a non-empty array with no identical listener twice;
	 * one listener may appear in several fields.
	 */
	private IModelWriteListener[] listeners4Created = null;
	private IModelWriteListener[] listeners4Deleted = null;
	private IModelWriteListener[] listeners4FindDirty = null;
	private IModelWriteListener[] listeners4Loaded = null;
	private IModelWriteListener[] listeners4Modified = null;
	private IModelWriteListener[] listeners4SandBoxNameChanged = null;
	private IModelWriteListener[] listeners4SessionClosed = null;
	private IModelWriteListener[] listeners4SessionCreated = null;
	private IModelWriteListener[] listeners4SessionFlushFinished = null;
	private IModelWriteListener[] listeners4SessionFlushStarting = null;
	private IModelWriteListener[] listeners4TransactionCompleted = null;
	private IModelWriteListener[] listeners4UserNameChanged = null;

	/**
	 * Adding a listener that is already present for this kind leaves the array unchanged, so
	 * registering twice does not cause double notification.
	 */
	public synchronized void register4Created(IModelWriteListener listener) {
		listeners4Created = register(listener, listeners4Created);
	}

	public synchronized void register4Deleted(IModelWriteListener listener) {
		listeners4Deleted = register(listener, listeners4Deleted);
	}

	public synchronized void register4FindDirty(IModelWriteListener listener) {
		listeners4FindDirty = register(listener, listeners4FindDirty);
	}

	public synchronized void register4Loaded(IModelWriteListener listener) {
		listeners4Loaded = register(listener, listeners4Loaded);
	}

	public synchronized void register4Modified(IModelWriteListener listener) {
		listeners4Modified = register(listener, listeners4Modified);
	}

	public synchronized void register4SandBoxNameChanged(IModelWriteListener listener) {
		listeners4SandBoxNameChanged = register(listener, listeners4SandBoxNameChanged);
	}

	public synchronized void register4SessionClosed(IModelWriteListener listener) {
		listeners4SessionClosed = register(listener, listeners4SessionClosed);
	}

	public synchronized void register4SessionCreated(IModelWriteListener listener) {
		listeners4SessionCreated = register(listener, listeners4SessionCreated);
	}

	public synchronized void register4SessionFlushFinished(IModelWriteListener listener) {
		listeners4SessionFlushFinished = register(listener, listeners4SessionFlushFinished);
	}

	public synchronized void register4SessionFlushStarting(IModelWriteListener listener) {
		listeners4SessionFlushStarting = register(listener, listeners4SessionFlushStarting);
	}

	public synchronized void register4TransactionCompleted(IModelWriteListener listener) {
		listeners4TransactionCompleted = register(listener, listeners4TransactionCompleted);
	}

	public synchronized void register4UserNameChanged(IModelWriteListener listener) {
		listeners4UserNameChanged = register(listener, listeners4UserNameChanged);
	}

	/**
	 * Removes the listener from every kind at once, whichever kinds it joined; kinds where it is
	 * absent keep their array.
	 */
	public synchronized void unregister4All(IModelWriteListener listener) {
		listeners4Created = unregister(listener, listeners4Created);
		listeners4Deleted = unregister(listener, listeners4Deleted);
		listeners4FindDirty = unregister(listener, listeners4FindDirty);
		listeners4Loaded = unregister(listener, listeners4Loaded);
		listeners4Modified = unregister(listener, listeners4Modified);
		listeners4SandBoxNameChanged = unregister(listener, listeners4SandBoxNameChanged);
		listeners4SessionClosed = unregister(listener, listeners4SessionClosed);
		listeners4SessionCreated = unregister(listener, listeners4SessionCreated);
		listeners4SessionFlushFinished = unregister(listener, listeners4SessionFlushFinished);
		listeners4SessionFlushStarting = unregister(listener, listeners4SessionFlushStarting);
		listeners4TransactionCompleted = unregister(listener, listeners4TransactionCompleted);
		listeners4UserNameChanged = unregister(listener, listeners4UserNameChanged);
	}

	/**
	 * Returns the array to store. That is a one-element array for the first listener, the same
	 * array for a duplicate, or a copy one longer with the listener appended. A null listener
	 * throws NullPointerException before anything changes.
	 */
	private static IModelWriteListener[] register(IModelWriteListener listener, IModelWriteListener[] list) {
		Objects.requireNonNull(listener);
		if (list == null) {
			return new IModelWriteListener[] { listener };
		}
		// Compares by identity, not equals, so two distinct listeners that are equal are both
		// kept.
		for (IModelWriteListener old : list) {
			if (old == listener) {
				return list;
			}
		}
		IModelWriteListener[] newList = new IModelWriteListener[list.length + 1];
		System.arraycopy(list, 0, newList, 0, list.length);
		newList[list.length] = listener;
		return newList;
	}

	/**
	 * Returns the array to store after removing the first element identical to the listener. A
	 * null array stays null, and removing the only element gives null rather than an empty array,
	 * which keeps null meaning no listeners.
	 */
	private static IModelWriteListener[] unregister(IModelWriteListener listener, IModelWriteListener[] list) {
		if (list == null) {
			return null;
		}
		int newLength = list.length - 1;
		if (newLength == 0) {
			if (list[0] == listener) {
				return null;
			}
			return list;
		}
		// Example: removing B from [A, B, C] finds it at i = 1 with newLength 2, copies A into
		// slot 0, then copies C from index 2 into slot 1, giving [A, C].
		for (int i = 0; i <= newLength; ++i) {
			if (list[i] == listener) {
				IModelWriteListener[] newList = new IModelWriteListener[newLength];
				if (i > 0) {
					System.arraycopy(list, 0, newList, 0, i);
				}
				if (i < newLength) {
					System.arraycopy(list, i + 1, newList, i, newLength - i);
				}
				return newList;
			}
		}
		// When the listener is not found, the original array comes back and the field is
		// reassigned to the same object.
		return list;
	}

	public void notifyLoaded(DbSession session, ReportModelEntity object, Serializable id) {
		if (listeners4Loaded != null) {
			for (IModelWriteListener listener : listeners4Loaded) {
				listener.loaded(session, object, id);
			}
		}
	}

	/**
	 * A VetoException from one listener means the remaining listeners never see this flush start.
	 */
	public void notifySessionFlushStarting(DbSession session) throws VetoException {
		if (listeners4SessionFlushStarting != null) {
			for (IModelWriteListener listener : listeners4SessionFlushStarting) {
				listener.sessionFlushStarting(session);
			}
		}
	}

	public void notifySessionFlushFinished(DbSession session, boolean vetoed) throws VetoException {
		if (listeners4SessionFlushFinished != null) {
			for (IModelWriteListener listener : listeners4SessionFlushFinished) {
				listener.sessionFlushFinished(session, vetoed);
			}
		}
	}

	public void notifyTransactionCompleted(DbSession session) {
		if (listeners4TransactionCompleted != null) {
			for (IModelWriteListener listener : listeners4TransactionCompleted) {
				listener.transactionCompleted(session);
			}
		}
	}

	/**
	 * Every listener is called even after one returns true, so all of them get the event. The
	 * result is true if any of them returned true. A VetoException ends the loop early.
	 */
	public boolean notifyCreated(DbSession session, ReportModelEntity object) throws VetoException {
		boolean result = false;
		if (listeners4Created != null) {
			for (IModelWriteListener listener : listeners4Created) {
				if (listener.created(session, object)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first non-null array in registration order, and later listeners are not asked.
	 * The result is null when no listener answers or none is registered.
	 */
	public int[] notifyFindDirty(DbSession session, ReportModelEntity object, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		if (listeners4FindDirty != null) {
			for (IModelWriteListener listener : listeners4FindDirty) {
				int[] result = listener.findDirty(session, object, currentState, previousState, propertyNames, types);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Same scheme as notifyCreated: all listeners run, the result ORs their answers, and a
	 * VetoException aborts the loop.
	 */
	public boolean notifyModified(DbSession session, ReportModelEntity object, FlushEntityEvent event, int[] dirtyCollections) throws VetoException {
		boolean result = false;
		if (listeners4Modified != null) {
			for (IModelWriteListener listener : listeners4Modified) {
				if (listener.modified(session, object, event, dirtyCollections)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Listeners after one that vetoes are not called.
	 */
	public void notifyDeleted(DbSession session, ReportModelEntity object) throws VetoException {
		if (listeners4Deleted != null) {
			for (IModelWriteListener listener : listeners4Deleted) {
				listener.deleted(session, object);
			}
		}
	}

	public void notifySessionCreated(DbSession session) {
		if (listeners4SessionCreated != null) {
			for (IModelWriteListener listener : listeners4SessionCreated) {
				listener.sessionCreated(session);
			}
		}
	}

	public void notifySessionClosed(DbSession session) {
		if (listeners4SessionClosed != null) {
			for (IModelWriteListener listener : listeners4SessionClosed) {
				listener.sessionClosed(session);
			}
		}
	}

	public void notifySandBoxNameChanged(DbSession session) {
		if (listeners4SandBoxNameChanged != null) {
			for (IModelWriteListener listener : listeners4SandBoxNameChanged) {
				listener.sandBoxNameChanged(session);
			}
		}
	}

	public void notifyUserNameChanged(DbSession session) {
		if (listeners4UserNameChanged != null) {
			for (IModelWriteListener listener : listeners4UserNameChanged) {
				listener.userNameChanged(session);
			}
		}
	}
}

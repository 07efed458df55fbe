/*
 * Fans lifecycle events out to every registered listener and is itself an ILifecycleListener, so
 * one notifier can be registered in another.
 */
package de.vw.exam.client.utilities.hibernate.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes lifecycle events on to the registered listeners, in the order they registered.
 */
public class LifecycleNotifier implements ILifecycleListener {

	/**
	 * Copy-on-write, so listeners may register or unregister during a notification; the running
	 * loop keeps its snapshot.
	 */
	private final CopyOnWriteArrayList<ILifecycleListener> listeners = new CopyOnWriteArrayList<ILifecycleListener>();

	public void register(ILifecycleListener listener) {
		// A listener registered twice is kept once and called once.
		listeners.addIfAbsent(listener);
	}

	public void unregister(ILifecycleListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void objectCreated(Object container, Object newObject) {
		// A listener that throws ends the loop, so the listeners after it are not told.
		for (ILifecycleListener listener : listeners) {
			listener.objectCreated(container, newObject);
		}
	}

	@Override
	public void objectDisposed(Object container, Object disposedObject) {
		for (ILifecycleListener listener : listeners) {
			listener.objectDisposed(container, disposedObject);
		}
	}
}

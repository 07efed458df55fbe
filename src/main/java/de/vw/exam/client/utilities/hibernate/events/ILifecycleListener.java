/*
 * Callbacks fired through DbFactory's notifier, with the workspace project as container and the
 * DbConnection as the object.
 */
package de.vw.exam.client.utilities.hibernate.events;

/**
 * Told when DbFactory has created or disposed an object, such as a DbConnection.
 */
public interface ILifecycleListener {

	void objectCreated(Object container, Object newObject);

	void objectDisposed(Object container, Object disposedObject);
}

package de.vw.exam.client.report.datamodel.userrights;

import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.listener.DbSessionOnPreFlushListener;

import java.util.BitSet;

import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.engine.EntityEntry;
import org.hibernate.engine.PersistenceContext;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.Status;
import org.hibernate.event.EventSource;
import org.hibernate.event.FlushEntityEvent;
import org.hibernate.event.def.DefaultFlushEntityEventListener;
import org.hibernate.intercept.FieldInterceptionHelper;
import org.hibernate.intercept.LazyPropertyInitializer;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.AbstractComponentType;
import org.hibernate.type.CollectionType;
import org.hibernate.type.Type;

/**
 * This class should be registered as a <code>DbConnection</code> pre-flush listener. It provides
 * helpers to read the property values of entities, to wrap their collections and to check them
 * for dirty properties and dirty collections.
 * 
 */
public abstract class DbSessionOnPreFlushListenerImpl extends DefaultFlushEntityEventListener implements
		DbSessionOnPreFlushListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	public void registerAt(final DbConnection connection)
	{
		// Subclasses overriding this call super to keep the pre-flush registration.
		connection.addSessionOnPreFlushListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public void cancelRegistrationAt(final DbConnection connection)
	{
		connection.removeSessionOnPreFlushListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getValues(final Object entity, final EntityEntry entry, final EntityMode entityMode,
			final boolean mightBeDirty)
	{
		// Deleted entities use the deleted snapshot. Entities that need no dirty check reuse the
		// loaded snapshot. Otherwise, including when no loaded snapshot exists, current values are
		// read. The result may be the entry's own array, so wrapCollections changes it in place.
		final Object[] loadedState = entry.getLoadedState();
		final Status status = entry.getStatus();
		final EntityPersister persister = entry.getPersister();
		final Object[] values;
		if (status == Status.DELETED)
		{
			values = entry.getDeletedState();
		}
		else if (!mightBeDirty && loadedState != null)
		{
			values = loadedState;
		}
		else
		{
			values = persister.getPropertyValues(entity, entityMode);
		}
		return values;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isUpdateNecessary(final FlushEntityEvent event, final boolean mightBeDirty,
			final BitSet dirtyCollections)
	{
		// Runs the inherited dirty check to fill the event's dirty properties. Sets a bit in
		// dirtyCollections for each dirty collection property. Returns whether an update is
		// needed.
		final Status status = event.getEntityEntry().getStatus();
		// When a non-deleted entity needs no dirty check, only its collections can make it dirty,
		// so the property check is skipped.
		if (!mightBeDirty && status != Status.DELETED)
		{
			return hasDirtyCollections(event, event.getEntityEntry().getPersister(), status, dirtyCollections);
		}

		// Check if anything is dirty.
		super.dirtyCheck(event);

		// Check if this is enough for determining the whole dirtiness
		if (isUpdateNecessary(event, dirtyCollections))
		{
			return true;
		}

		// Clear dirty
		FieldInterceptionHelper.clearDirty(event.getEntity());

		// Nothing is dirty, so the entity's field-interception dirty flag is cleared before
		// reporting no update.
		return false;
	}

	/**
	 * Returns true if the entity of the event has dirty collections or dirty properties, or if
	 * no dirty check is possible.
	 */
	protected final boolean isUpdateNecessary(final FlushEntityEvent event, final BitSet dirtySet)
			throws HibernateException
	{
		final EntityPersister persister = event.getEntityEntry().getPersister();
		final Status status = event.getEntityEntry().getStatus();
		// Without a snapshot to compare, an update is assumed necessary.
		if (!event.isDirtyCheckPossible())
		{
			return true;
		}
		else
		{
			// A dirty collection alone is enough. Dirty properties were already recorded on the
			// event by the dirty check.
			if (hasDirtyCollections(event, persister, status, dirtySet))
			{
				return true;
			}
			final int[] dirtyProperties = event.getDirtyProperties();
			// A null and an empty array both mean no dirty property.
			if (dirtyProperties == null || dirtyProperties.length == 0)
			{
				return false; // do not update unless necessary
			}

			return true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean wrapCollections(final EventSource sessionImpl, final Type[] types, final Object[] values)
	{
		boolean substitute = false;
		for (int i = 0; i < types.length; i++)
		{
			// Unfetched lazy properties are skipped and stay unfetched.
			if (values[i] != LazyPropertyInitializer.UNFETCHED_PROPERTY)
			{
				final Object result = wrapVisitorProcessValue(sessionImpl, values[i], types[i]);
				// Only a non-null result replaces the value. true tells the caller to copy values
				// back into the entity.
				if (result != null)
				{
					substitute = true;
					values[i] = result;
				}
			}
		}
		return substitute;
	}

	/**
	 * Wraps a collection value into a persistent collection or reassociates it with the session.
	 * 
	 * @param sessionImpl
	 * @param value
	 * @param type
	 * @return new Collection, if a substitution is needed.
	 * @throws HibernateException
	 */
	private Object wrapVisitorProcessValue(final EventSource sessionImpl, final Object value, final Type type)
			throws HibernateException
	{
		if (value == null)
		{
			return null;
		}
		else
		{
			final PersistenceContext persistenceContext = sessionImpl.getPersistenceContext();
			final SessionFactoryImplementor factory = sessionImpl.getFactory();
			final EntityMode entityMode = sessionImpl.getEntityMode();

			if (type.isCollectionType())
			{
				final CollectionType collectionType = (CollectionType) type;
				final String role = collectionType.getRole();
				final CollectionPersister collectionPersister = factory.getCollectionPersister(role);
				if (value instanceof PersistentCollection)
				{
					final PersistentCollection coll = (PersistentCollection) value;

					// True when the collection was newly attached to this session. Only then is it
					// registered as a detached collection.
					if (coll.setCurrentSession(sessionImpl))
					{
						if (coll.wasInitialized()) {
							persistenceContext.addInitializedDetachedCollection(collectionPersister, coll);
						} else {
							// An uninitialized collection can be reattached only if it knows its
							// role and owner key.
							if (coll.getRole() == null || coll.getKey() == null) {
								throw new HibernateException("could not reassociate uninitialized transient collection");
							}
							persistenceContext.addUninitializedDetachedCollection(collectionPersister, coll);
						}
					}
				}
				else
				{
					// Without a holder, the plain collection is wrapped and the wrapper must
					// replace the value. With a holder, the holder is registered and the value
					// itself stays.
					if (!collectionType.hasHolder(entityMode))
					{
						final PersistentCollection coll = collectionType.wrap(sessionImpl, value);
						persistenceContext.addNewCollection(collectionPersister, coll);
						return coll;
					}
					if (value != CollectionType.UNFETCHED_COLLECTION)
					{
						PersistentCollection coll = persistenceContext.getCollectionHolder(value);
						if (coll == null)
						{
							coll = collectionType.wrap(sessionImpl, value);
							persistenceContext.addNewCollection(collectionPersister, coll);
							persistenceContext.addCollectionHolder(coll);
						}
					}
				}
			}
			else if (type.isEntityType())
			{
				// Entity references are never substituted. Only an uninitialized proxy is
				// reattached.
				persistenceContext.reassociateIfUninitializedProxy(value);
			}
			else if (type.isComponentType())
			{
				final AbstractComponentType componentType = (AbstractComponentType) type;
				// Components are processed recursively. Wrapped subvalues are written into the
				// component itself, so the component is not replaced.
				final Object[] values = componentType.getPropertyValues(value, sessionImpl);
				final Type[] types = componentType.getSubtypes();
				final boolean substitute = wrapCollections(sessionImpl, types, values);
				if (substitute)
				{
					componentType.setPropertyValues(value, values, entityMode);
				}
			}
			return null;
		}
	}

	private boolean hasDirtyCollections(final FlushEntityEvent event, final EntityPersister persister,
			final Status status, final BitSet dirtyCollections)
	{
		final boolean hasDirtyCollections;
		// Only managed, versioned entities with collections are searched. Otherwise the result is
		// false and the event's flag is left unchanged.
		if (status == Status.MANAGED)
		{
			if (persister.isVersioned() && persister.hasCollections())
			{
				hasDirtyCollections = dirtyCollectionSearchVisitorProcessEntityPropertyValues(event.getSession(),
						persister, event.getPropertyValues(), persister.getPropertyTypes(), dirtyCollections);
				event.setHasDirtyCollection(hasDirtyCollections);
				return hasDirtyCollections;
			}
		}
		return false;
	}

	/**
	 * Returns 'true' if dirtyCollections is null and any of the properties are dirty collections,
	 * else sets all bits for dirty properties in dirtyCollections.
	 * 
	 * @param sessionImpl
	 * @param persister
	 * @param values
	 * @param types
	 * @param dirtyCollections
	 * @return true if a dirty collection was found.
	 * @throws HibernateException
	 */
	private boolean dirtyCollectionSearchVisitorProcessEntityPropertyValues(final EventSource sessionImpl,
			final EntityPersister persister, final Object[] values, final Type[] types, final BitSet dirtyCollections)
			throws HibernateException
	{
		// Only versionable properties are considered.
		final boolean[] propertyVersionability = persister.getPropertyVersionability();
		boolean result = false;
		for (int i = 0; i < types.length; i++)
		{
			if (propertyVersionability[i])
			{
				if (values[i] != LazyPropertyInitializer.UNFETCHED_PROPERTY)
				{
					final boolean visitResult = dirtyCollectionSearchVisitorProcessValue(sessionImpl, values[i], types[i]);
					if (visitResult)
					{
						// With a null bit set the search stops at the first dirty collection.
						if (dirtyCollections == null)
						{
							return true;
						}
						else
						{
							dirtyCollections.set(i);
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true, if the collection is dirty.
	 * 
	 * @param sessionImpl
	 * @param value
	 * @param type
	 * @return true if the value is a dirty collection.
	 * @throws HibernateException
	 */
	private boolean dirtyCollectionSearchVisitorProcessValue(final EventSource sessionImpl, final Object value,
			final Type type) throws HibernateException
	{
		if (type.isCollectionType())
		{
			if (value != null)
			{
				final PersistentCollection persistentCollection;
				// For arrays the wrapper is looked up through its holder. Any other collection
				// value must already be a PersistentCollection, or the cast fails.
				if (((CollectionType) type).isArrayType())
				{
					persistentCollection = sessionImpl.getPersistenceContext().getCollectionHolder(value);
				}
				else
				{
					// if not array, then value is PersistentCollection
					persistentCollection = (PersistentCollection) value;
				}
				if (persistentCollection.isDirty())
				{
					return true;
				}
			}
		}
		else if (type.isEntityType())
		{
			// do nothing
		}
		else if (type.isComponentType())
		{
			final AbstractComponentType componentType = (AbstractComponentType) type;
			if (value != null)
			{
				final Object[] values = componentType.getPropertyValues(value, sessionImpl);
				final Type[] types = componentType.getSubtypes();
				for (int i = 0; i < types.length; i++)
				{
					if (values[i] != LazyPropertyInitializer.UNFETCHED_PROPERTY
							&& dirtyCollectionSearchVisitorProcessValue(sessionImpl, values[i], types[i]))
					{
						return true;
					}
				}
			}
		}
		// A collection, directly or inside a component, yields true only when it is dirty.
		return false;
	}

}

/*
 * Forwards writes of report model entities to the plugin's ModelWriteNotifier by hooking into a
 * DbConnection as save, pre-flush and session listener. On save it reports creations. Before a
 * flush it collects the session's entity entries, runs the dirty-check helpers inherited from the
 * superclass, and reports modifications and deletions between the flush-starting and
 * flush-finished notifications. A veto from any of these notifications marks the session
 * rollback-only and is rethrown as a CallbackException. The session lifecycle callbacks do
 * nothing.
 */
package de.vw.exam.client.report.datamodel.userrights;

import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.VetoException;
import de.vw.exam.client.utilities.hibernate.listener.DbSessionListener;
import de.vw.exam.client.utilities.hibernate.listener.DbSessionOnSaveListener;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.BitSetIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.hibernate.CallbackException;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.engine.EntityEntry;
import org.hibernate.engine.PersistenceContext;
import org.hibernate.event.FlushEntityEvent;
import org.hibernate.impl.SessionImpl;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.Type;
import org.hibernate.util.IdentityMap;

/**
 * Session listener that notifies the model write notifier about created, modified and deleted
 * report model entities of a <code>DbSession</code>.
 * 
 */
public class DbModelWriteInterceptor extends DbSessionOnPreFlushListenerImpl implements DbSessionOnSaveListener,
		DbSessionListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void registerAt(final DbConnection connection)
	{
		super.registerAt(connection);
		// These registrations cover the three listener kinds this class implements;
		// cancelRegistrationAt removes the same three.
		connection.addSessionOnSaveListener(this);
		connection.addSessionOnPreFlushListener(this);
		connection.addSessionListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelRegistrationAt(final DbConnection connection)
	{
		super.cancelRegistrationAt(connection);
		connection.removeSessionOnSaveListener(this);
		connection.removeSessionOnPreFlushListener(this);
		connection.removeSessionListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean onSave(final DbSession session, final Object entity, final Serializable id, final Object[] state,
			final String[] propertyNames, final Type[] types) throws CallbackException
	{
		// Stays false for entities that are not report entities; otherwise the notifier's answer
		// is returned, where true means the entity's state changed or must be saved.
		boolean result = false;
		if (entity instanceof ReportModelEntity)
		{
			final ModelWriteNotifier notifier = EnhancedReportDataModelPlugin.getDefault().getModelWriteNotifier();
			try
			{
				result = notifier.notifyCreated(session, (ReportModelEntity) entity);
			} catch (final VetoException e)
			{
				// On a veto, the session is made rollback-only and given a rollback status that
				// carries the veto as its cause, and then the save is aborted.
				session.setRollbackOnly();
				final IStatus s = DbSession.STATUS_ROLLBACK_ONLY;
				session.setStatus(new Status(s.getSeverity(), s.getPlugin(), s.getMessage(), e));
				Log.logger(this).error("Session.save() got veto for " + entity + ": " + session, e);
				throw new CallbackException(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws HibernateException
	 */
	@SuppressWarnings("unchecked")
	public void onPreFlush(final DbSession session, final Iterator<Object> iterator) throws CallbackException
	{
		// The cast gives access to Hibernate's persistence context; it throws ClassCastException
		// if the session has any other implementation.
		final SessionImpl sessionImpl = (SessionImpl) session.getSession();
		final PersistenceContext persistenceContext = sessionImpl.getPersistenceContext();
		// List entityEntries
		final Map entityEntries = persistenceContext.getEntityEntries();
		final Map.Entry[] list = IdentityMap.concurrentEntries(entityEntries);
		final int size = list.length;
		// Only entries whose key is a ReportModelEntity are kept, in the order the array yields
		// them.
		final List<Map.Entry<Object, Object>> reportModelEntityList = new ArrayList<Map.Entry<Object, Object>>(size);
		for (int i = 0; i < size; i++)
		{
			final Map.Entry<Object, Object> me = list[i];
			final Object object = me.getKey();
			if (object instanceof ReportModelEntity)
			{
				reportModelEntityList.add(me);
			}
		}
		final ModelWriteNotifier notifier = EnhancedReportDataModelPlugin.getDefault().getModelWriteNotifier();
		// A veto during the start notification or the iteration ends that work early; vetoed and
		// ex record it so the finished notification can still run.
		boolean vetoed = false;
		VetoException ex = null;
		try
		{
			notifier.notifySessionFlushStarting(session);
			iterate(session, sessionImpl, reportModelEntityList, notifier);
		} catch (final VetoException e)
		{
			session.setRollbackOnly();
			vetoed = true;
			final String msg = "Session.flush() got veto: ";
			Log.logger(this).error(msg + session, e);
			ex = e;
		}
		try
		{
			// Reached after both a normal pass and a vetoed one, so listeners are told how the
			// flush ended.
			notifier.notifySessionFlushFinished(session, vetoed);
		} catch (final VetoException e)
		{
			// The first veto wins: a veto from the finished notification is kept only when no
			// earlier veto exists.
			if (ex == null)
				ex = e;
			session.setRollbackOnly();
			Log.logger(this).error("Session.flush() got veto: " + session, e);
			e.printStackTrace();
		}
		// Whichever veto is kept is raised as a single CallbackException, and only after both
		// notifications have run.
		if (ex != null)
		{
			throw new CallbackException(ex.getMessage(), ex);
		}
	}

	/**
	 * Follows Hibernate's flush-entity steps for each collected entry: it reads the property
	 * values, wraps collections, runs the dirty check, and then notifies either modified or
	 * deleted.
	 */
	@SuppressWarnings("deprecation")
	private void iterate(final DbSession session, final SessionImpl sessionImpl,
			final List<Map.Entry<Object, Object>> list, final ModelWriteNotifier notifier) throws VetoException,
			HibernateException
	{
		final EntityMode entityMode = sessionImpl.getEntityMode();
		for (final Map.Entry<Object, Object> me : list)
		{
			final EntityEntry entry = (EntityEntry) me.getValue();
			final org.hibernate.engine.Status status = entry.getStatus();
			// Entries that are still loading or already gone are skipped; all others are examined,
			// including deleted ones.
			if (status != org.hibernate.engine.Status.LOADING && status != org.hibernate.engine.Status.GONE)
			{
				final Object object = me.getKey();
				final ReportModelEntity entity = (ReportModelEntity) object;
				final FlushEntityEvent event = new FlushEntityEvent(sessionImpl, entity, entry);
				final EntityPersister persister = entry.getPersister();
				final Type[] types = persister.getPropertyTypes();
				// This flag decides whether getValues reads the live properties or may reuse the
				// loaded state.
				final boolean mightBeDirty = entry.requiresDirtyCheck(entity);

				final Object[] values = getValues(entity, entry, entityMode, mightBeDirty);
				event.setPropertyValues(values);
				boolean substitute = false;
				if (persister.hasCollections())
				{
					// Plain collections in values are replaced by persistent wrappers; substitute
					// records that values now differ from the entity's fields.
					substitute = wrapCollections(sessionImpl, types, values);
				}

				// isUpdateNecessary sets one bit for each property index that holds a dirty
				// collection.
				final BitSet dirtyCollectionsBitSet = new BitSet();
				final boolean updateNecessary = isUpdateNecessary(event, mightBeDirty, dirtyCollectionsBitSet);
				if (updateNecessary && status != org.hibernate.engine.Status.DELETED)
				{
					// The set bits become an index array; for example, bits 2 and 5 give {2, 5}.
					final int[] dirtyCollections = new int[dirtyCollectionsBitSet.cardinality()];
					int i = 0;
					final BitSetIterator it = new BitSetIterator(dirtyCollectionsBitSet);
					while (it.hasNext())
					{
						dirtyCollections[i++] = it.next();
					}
					final int[] dirtyProperties = event.getDirtyProperties();
					// The listener is notified only if at least one dirty collection or dirty
					// property is known.
					Assert.isTrue(dirtyCollections.length > 0 || dirtyProperties != null && dirtyProperties.length > 0,
							"calling modified() when no modification is known");
					// A true answer makes the values, possibly changed by listeners, be written
					// back below.
					if (notifier.notifyModified(session, entity, event, dirtyCollections))
					{
						substitute = true;
					}
				}
				if (status != org.hibernate.engine.Status.DELETED)
				{
					if (substitute)
					{
						// Copies values, including any wrapped collections, back into the entity's
						// fields.
						persister.setPropertyValues(entity, values, entityMode);
					}
				}
				else
				{
					// A deleted entity still goes through the dirty check above, but it only
					// produces a deleted notification.
					notifier.notifyDeleted(session, entity);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void sessionCreated(final DbSession session)
	{
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void sessionClosed(final DbSession session)
	{
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void sandBoxNameChanged(final DbSession session)
	{
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void userNameChanged(final DbSession session)
	{
		// nothing to do here
	}
}

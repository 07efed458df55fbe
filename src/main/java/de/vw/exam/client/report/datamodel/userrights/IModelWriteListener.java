package de.vw.exam.client.report.datamodel.userrights;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.VetoException;

import java.io.Serializable;

import org.hibernate.event.FlushEntityEvent;
import org.hibernate.type.Type;

/**
 * This interface declares methods for loading of new persistent objects, modified session states
 * and deleted persistent objects to be called when the model is written.
 * 
 */
public interface IModelWriteListener
{
	
	/**
	 * This method is called 
	 * each time a new persistent object is loaded.
	 * 
	 * @param session The hibernate session in which this object is loaded.
	 * @param object The persistent object.
	 * @param id The object id of the persistent object.
	 */
	public void loaded(final DbSession session, final ReportModelEntity object, final Serializable id);
	
	/**
	 * This method is called 
	 * each time before <code>DbSession.flush()</code> is to be called.
	 * 
	 * @param session The hibernate session for which <code>flush()</code> 
	 * method is going to be called.
	 */
	public void sessionFlushStarting(final DbSession session) throws VetoException;
	
	/** 
	 * This method is called 
	 * each time after <code>DbSession.flush()</code> has returned.
	 * 
	 * @param session The hibernate session for which <code>flush()</code> 
	 * method has been called.
	 * @param vetoed True if an object has caused a veto in the <code>flush()</code>
	 * method.
	 */
	public void sessionFlushFinished(final DbSession session, final boolean vetoed) throws VetoException;
	
	/**
	 * This method is called 
	 * each time after <code>Transaction.commit()</code> or 
	 * <code>Transaction.rollback()</code> has been called.
	 * 
	 * @param session The hibernate session for which
	 * either <code>Transaction.commit()</code> or 
	 * <code>Transaction.rollback()</code>
	 * method has been called.
	 */
	public void transactionCompleted(final DbSession session);
	
	/**
	 * This method is called 
	 * each time a new persistent object has been made persistent.
	 * 
	 * @return true iff the user properties of the created persistent objects 
	 * has been changed or if implementation wants to force Hibernate to save 
	 * the new state. The decision is on the implementation.
	 */
	public boolean created(final DbSession session, final ReportModelEntity object) throws VetoException;
	
	/**
	 * Gives the listener a chance to determine the dirty properties of the given object.
	 */
	public int[] findDirty(
			final DbSession session, 
			final ReportModelEntity object, 
			final Object[] currentState, 
			final Object[] previousState, 
			final String[] propertyNames, 
			final Type[] types);
	
	/**
	 * This method is called 
	 * each time a persistent object has been modified.
	 * 
	 * @param session The hibernate session.
	 * @param object The modified persistent object.
	 * @param event The hibernate flush entity event.
	 * @param dirtyCollections The indices of all dirty collection properties of the modified object.
	 * @return true iff implementation wants to force Hibernate to save 
	 * the new state. The decision is on the implementation.
	 */
	public boolean modified(
			final DbSession session, 
			final ReportModelEntity object, 
			final FlushEntityEvent event, 
			final int[] dirtyCollections) throws VetoException;
	
	/**
	 * This method is called 
	 * each time a persistent object has been deleted.
	 * 
	 * @param session The hibernate session.
	 * @param object The deleted persistent object.
	 */
	public void deleted(final DbSession session, final ReportModelEntity object) throws VetoException;
	
	/**
	 * This method is called 
	 * each time a <code>DbSession</code> has been created.
	 * 
	 * @param session The created <code>DbSession</code> instance.
	 */
	public void sessionCreated(final DbSession session);

	/**
	 * This method is called 
	 * each time a <code>DbSession</code> has been closed.
	 * 
	 * @param session The closed <code>DbSession</code> instance.
	 */
	public void sessionClosed(final DbSession session);
	
	/**
	 * This method is called 
	 * each time the sandbox name for a <code>DbSession</code> has been changed
	 * by the user.
	 * 
	 * @param session The <code>DbSession</code> instance for which
	 * sandbox name has been changed by the user.
	 */
	public void sandBoxNameChanged(final DbSession session);
	
	/**
	 * This method is called 
	 * each time the user name for a <code>DbSession</code> has been changed
	 * by the user.
	 * 
	 * @param session The <code>DbSession</code> instance for which
	 * user name has been changed by the user.
	 */
	public void userNameChanged(final DbSession session);

}

package de.vw.exam.client.report.datamodel.userrights;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.VetoException;

import java.io.Serializable;

import org.hibernate.event.FlushEntityEvent;
import org.hibernate.type.Type;

/**
 * This class is an empty implementation of <code>IModelWriteListener</code>. It owes nothing but
 * the declarations of the methods that are declared in <code>IModelWriteListener</code>.
 *
 */
public class AbstractModelWriteListener implements IModelWriteListener {

	/**
	 * Listener with no behaviour. Subclasses override only the callbacks they need. All other
	 * callbacks do nothing.
	 */
	public AbstractModelWriteListener() {
		super();
	}

	/**
	 * Prepares this listener for the given connection and tells whether it can work with it.
	 * Nothing to prepare here, so the answer is yes.
	 */
	public boolean init(DbConnection connection) {
		return true;
	}

	@Override
	public void loaded(DbSession session, ReportModelEntity object, Serializable id) {
		// do nothing
	}

	/**
	 * Never vetoes. An override may throw VetoException to refuse the flush.
	 */
	@Override
	public void sessionFlushStarting(DbSession session) throws VetoException {
		// do nothing
	}

	@Override
	public void sessionFlushFinished(DbSession session, boolean vetoed) throws VetoException {
		// do nothing
	}

	@Override
	public void transactionCompleted(DbSession session) {
		// do nothing
	}

	/**
	 * Returning false forces no save of the new state.
	 */
	@Override
	public boolean created(DbSession session, ReportModelEntity object) throws VetoException {
		// do nothing
		return false;
	}

	/**
	 * Returns null, not an empty array, so callers must handle null.
	 */
	@Override
	public int[] findDirty(
			DbSession session, 
			ReportModelEntity object, 
			Object[] currentState, 
			Object[] previousState, 
			String[] propertyNames, 
			Type[] types) {
		// do nothing
		return null;
	}

	/**
	 * Returning false forces no write-back of the modified state.
	 */
	@Override
	public boolean modified(
			DbSession session, 
			ReportModelEntity object,
			FlushEntityEvent event, 
			int[] dirtyCollections) throws VetoException {
		// do nothing
		return false;
	}

	/**
	 * Never vetoes the deletion.
	 */
	@Override
	public void deleted(DbSession session, ReportModelEntity object) throws VetoException {
		// do nothing
	}

	@Override
	public void sessionCreated(DbSession session) {
		// do nothing
	}

	@Override
	public void sessionClosed(DbSession session) {
		// do nothing
	}

	@Override
	public void sandBoxNameChanged(DbSession session) {
		// do nothing
	}

	@Override
	public void userNameChanged(DbSession session) {
		// do nothing
	}

}

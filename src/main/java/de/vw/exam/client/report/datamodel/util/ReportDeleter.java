package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Utilty-Klasse, um Berichte zu löschen.
 */
public class ReportDeleter {

	/**
	 * This set is static and shared by all callers. All access is guarded by synchronizing on it.
	 */
	private static Set<IReportDeleteListener> listeners = new HashSet<IReportDeleteListener>();

	/**
	 * Utilty-Klasse - private.
	 */
	private ReportDeleter() {
        // nicht instantiierbar
	}

	/**
	 * Fügt Listener hinzu, um über gleich zum löschen anstehende Berichte benachrichtigt zu werden.
	 * 
	 * @param listener Listener
	 */
	public static void addListener(IReportDeleteListener listener) {
		synchronized (listeners) {
			// Adding the same listener again has no effect, because this is a Set.
			listeners.add(listener);
		}
	}
	
	/**
	 * Entfernt Listener wieder.
	 * 
	 * @param listener Listener
	 */
	public static void removeListener(IReportDeleteListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Löscht gegebenen Report.
	 * 
	 * Benachrichtigt dazu zuvor alle registrierten Listener.
	 * 
	 * @param report gewünschter Bericht
	 */
	public static void delete(Report report) {
        DbSession session = report.getDbConnection().createSession();
        // The session is closed explicitly in the finally block.
        session.setAutoCloseAtCommit(false);
        try {
            session.beginTransaction();

            // The report is reloaded so that the delete runs in this session.
            Report r = report.reload(session);

    		// Listener über das anstehende Löschen benachrichtigen
            synchronized (listeners) {
            	// Listeners run inside the transaction, before the delete, and while the lock is
            	// held. An exception from a listener rolls back the whole delete.
            	for (IReportDeleteListener listener : listeners) {
    				listener.delete(r.getId());
    			}
    		}

    		// Löschen des Objekts
    		session.delete(r);

            session.commitTransaction();
        } catch (Throwable e) {
        	// Every failure is rolled back and logged but not rethrown, so the caller cannot tell
        	// whether the delete happened.
        	session.rollbackTransaction();
        	Log.logger(ReportDeleter.class).error(e.getMessage(), e);
        } finally {
            session.close();
        }
	 }
}

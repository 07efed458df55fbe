package de.vw.exam.client.report.datamodel.util;

/**
 * Listener-Interface, um per Callback über gleich zum Löschen anstehende Berichte informiert zu werden.
 */
public interface IReportDeleteListener {
	
	/**
	 * Benachrichtigt den Listener, dass ein bestimmter Bericht gelöscht wird.
	 * 
	 * @param reportId DB-ID
	 */
	void delete(Long reportId);
}

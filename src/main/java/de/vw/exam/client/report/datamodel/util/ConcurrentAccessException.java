/*
 * A checked exception that carries both a message and the underlying cause of an abandoned update.
 */
package de.vw.exam.client.report.datamodel.util;

/**
 * Thrown when an update gives up because other clients keep changing the same rows.
 */
public class ConcurrentAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConcurrentAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}

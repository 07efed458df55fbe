/*
 * A checked exception carrying only a message, for a listener that refuses a change to the model.
 */
package de.vw.exam.client.utilities.hibernate;

/**
 * Thrown by a listener that refuses a change to the model.
 */
public class VetoException extends Exception {

	private static final long serialVersionUID = 1L;

	public VetoException(String message) {
		super(message);
	}
}

/*
 * Constant texts for a schema-mismatch status message and a progress step label shown to the user.
 */
package de.vw.exam.client.utilities.hibernate;

/**
 * Messages shown to the user.
 */
public final class Translated {

	public static final String statusMessageConnectionSchemaMismatch = "The database schema does not match this software version and cannot be migrated.";

	public static final String progressStepCreatingHibernateConfiguration = "Creating the database schema";

	private Translated() {
	}
}

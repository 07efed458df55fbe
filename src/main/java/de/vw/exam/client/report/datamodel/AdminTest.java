/*
 * A Test subtype that adds only its own serialization version.
 */
package de.vw.exam.client.report.datamodel;

public class AdminTest  extends Test {
	private static final long serialVersionUID = 6122526929261176160L;
}

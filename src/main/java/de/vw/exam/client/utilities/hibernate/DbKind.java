/*
 * Maps each supported database kind to its script folder name; only PostgreSQL exists, so
 * VALUES_COUNT is 1.
 */
package de.vw.exam.client.utilities.hibernate;

/**
 * The kinds of database a connection can point to.
 */
public enum DbKind {
	POSTGRESQL("postgresql");

	public static final int VALUES_COUNT = values().length;

	private final String scriptDirectory;

	DbKind(String scriptDirectory) {
		this.scriptDirectory = scriptDirectory;
	}

	/**
	 * The folder under sql/ that holds the scripts for this kind.
	 */
	public String getScriptDirectoryString() {
		return scriptDirectory;
	}
}

/*
 * Holds the identifier that this layer's statuses carry as plug-in id, which DbFactory compares to
 * decide maintainability; one shared instance.
 */
package de.vw.exam.client.utilities.hibernate;

/**
 * Identifies the Hibernate layer as the origin of the statuses it reports.
 */
public final class HibernatePlugin {

	public static final String PLUGIN_ID = "de.vw.exam.client.utilities.hibernate";

	private static final HibernatePlugin PLUGIN = new HibernatePlugin();

	private HibernatePlugin() {
	}

	public static HibernatePlugin getPlugin() {
		return PLUGIN;
	}

	public String getSymbolicName() {
		return PLUGIN_ID;
	}
}

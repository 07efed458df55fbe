/*
 * Immutable holder of a user name; toString returns the bare name, possibly null, which
 * DbSession.toString embeds.
 */
package de.vw.exam.client.utilities.util.user;

/**
 * The user a database session works for.
 */
public class UserInfo {

	private final String name;

	public UserInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A user without a name, such as the default user that maintains the schema, is not valid.
	 */
	public boolean isValid() {
		// An empty name and a null name are both invalid.
		return name != null && !name.isEmpty();
	}

	@Override
	public String toString() {
		return name;
	}
}

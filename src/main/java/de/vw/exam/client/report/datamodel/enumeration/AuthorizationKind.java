/*
 * Maps five authorization kinds to an int value, a display name and a lowercase literal, and maps
 * back from each of them with lookups that return null when nothing matches. The name and literal
 * lookups scan parallel arrays that share one index order. allows and forbids compare values, with
 * a lower value meaning more rights, and return null whenever KEEP is involved.
 */
package de.vw.exam.client.report.datamodel.enumeration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Authorization kind. Values: 0 ADMIN; 1 READ_WRITE; 2 READ; 3 DENY; 4 KEEP.
 * A lower value grants more rights; KEEP cannot be compared with other kinds.
 */
public enum AuthorizationKind {
	ADMIN(0, "Admin", "admin"),
	READ_WRITE(1, "ReadWrite", "write"),
	READ(2, "Read", "read"),
	DENY(3, "Deny", "deny"),
	KEEP(4, "Keep", "keep")
	;
	/**
	 * Number of values.
	 */
	public static final int VALUES_COUNT = 5;
	private final int value;
	private final String name;
	private final String literal;
	/**
	 * These three arrays must list the constants in the same order, and the loops stop at
	 * VALUES_COUNT, so a new constant needs all three arrays and the count updated.
	 */
	private static final AuthorizationKind[] VALUES_ARRAY = new AuthorizationKind[] {
		ADMIN,
		READ_WRITE,
		READ,
		DENY,
		KEEP
	};
	private static final String[] NAMES_ARRAY = new String[] {
		ADMIN.name,
		READ_WRITE.name,
		READ.name,
		DENY.name,
		KEEP.name
	};
	private static final String[] LITERALS_ARRAY = new String[] {
		ADMIN.literal,
		READ_WRITE.literal,
		READ.literal,
		DENY.literal,
		KEEP.literal
	};
	/**
	 * Unmodifiable <code>List</code> of values.
	 */
	public static final List<AuthorizationKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
	
	AuthorizationKind(int argVal, String argName, String argLit) {
		value = argVal;
		name = argName;
		literal = argLit;
	}
	public int getValue() { return value; };
	/**
	 * For example, get(2) returns READ, and get(7) falls to default and returns null.
	 */
	public static AuthorizationKind get(int argVal) {
		switch(argVal) {
			case 0:
				return ADMIN;
			case 1:
				return READ_WRITE;
			case 2:
				return READ;
			case 3:
				return DENY;
			case 4:
				return KEEP;
			default:
				return null;
		}
	}
	public String getName() { return name; }
	public static AuthorizationKind getByName(String argName) {
		for (int i = 0; i < VALUES_COUNT; ++i) {
			if (NAMES_ARRAY[i].equals(argName)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}
	/**
	 * Returns a copy, so changes made by callers cannot corrupt the array used by getByName.
	 */
	public static String[] getNames() { return Arrays.copyOf(NAMES_ARRAY, NAMES_ARRAY.length); }
	public String getLiteral() { return literal; }
	public static AuthorizationKind get(String argLit) {
		for (int i = 0; i < VALUES_COUNT; ++i) {
			if (LITERALS_ARRAY[i].equals(argLit)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}
	public static String[] getLiterals() { return Arrays.copyOf(LITERALS_ARRAY, LITERALS_ARRAY.length); }
	/**
	 * Prints the literal rather than the name, so READ_WRITE prints "write" and not "ReadWrite".
	 */
	public String toString() { return literal; }
	/**
	 * ADMIN.allows(READ) compares 0 <= 2 and gives true. Callers must check for null before
	 * unboxing, and a null argument throws NullPointerException.
	 */
	public Boolean allows(AuthorizationKind b) {
		if (this == KEEP || b == KEEP)
			return null;
		else
			return this.value <= b.value;
	}
	/**
	 * For any pair without KEEP this is the exact negation of allows, so DENY.forbids(READ)
	 * compares 3 > 2 and gives true.
	 */
	public Boolean forbids(AuthorizationKind b) {
		if (this == KEEP || b == KEEP)
			return null;
		else
			return this.value > b.value;
	}
}

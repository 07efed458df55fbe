package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.hibernate.HibernateException;
import org.hibernate.Query;

/**
 * Static lookups and creation helpers for projects, metadata, user roles and ID bookkeeping. The
 * private constructor means it is never instantiated.
 */
@SuppressWarnings("deprecation")
public class ProjectHome {

	private ProjectHome() {
		// kein Call notwendig...
	}

	/**
	 * Returns null when no Project has this id; session.get does not throw for a missing row.
	 */
	@Deprecated
	public static Project findById(DbSession session, Long id) {
		return (Project) session.get(Project.class, id);
	}

	/**
	 * If the named query finds no root, a project named "root" is created and saved. The save
	 * joins the caller's session and persists only when the caller commits. Any
	 * HibernateException, from the query or the save, is printed and turns into null.
	 */
	public static Project getRootProject(final DbSession session) {
		final Query query = session.getNamedQueryNonFlushing("findRootProject");
		List<Project> list;
		try {
			list = query.list();
			// With several matches the first row wins.
			Project result = list.isEmpty() ? null : list.get(0);
			if (result == null) {
				result = new Project();
				result.setName("root");
				session.save(result);
			}
			return result;
		} catch (final HibernateException e) {
			e.printStackTrace();
			return null;
		}
	}

	// TODO Separate home from this class
	public static List<MetadataNamespace> getMetadataNamespaces(final DbConnection dbConnection) {
		// A null connection gives an empty immutable list, not an exception.
		if (dbConnection == null) {
			return Collections.emptyList();
		}

		final DbSession sessionRO = dbConnection.createSession();
		// This session only reads, so pending changes are not flushed when it commits.
		sessionRO.setAutoFlushAtCommit(false);
		sessionRO.beginTransaction();

		try {
			final List<MetadataNamespace> result = getMetadataNamespaces(sessionRO);

			sessionRO.commitTransaction();
			return result;
		} finally {
			// Roll back in finally so that a failed query or commit leaves no open transaction
			if (sessionRO.isInsideTransaction()) {
				sessionRO.rollbackTransaction();
			}
		}
	}

	public static List<MetadataNamespace> getMetadataNamespaces(final DbSession sessionRO) {
		final Query query = sessionRO.getNamedQueryNonFlushing("findAllMetadataNamespaces");
		final List<MetadataNamespace> result = query.list();

		return result;
	}

	public static List<MetadataConfiguration> getMetadataConfigurations(final DbConnection dbConnection) {
		if (dbConnection == null) {
			return Collections.emptyList();
		}

		final DbSession sessionRO = dbConnection.createSession();
		sessionRO.setAutoFlushAtCommit(false);
		sessionRO.beginTransaction();

		try {
			final List<MetadataConfiguration> result = getMetadataConfigurations(sessionRO);

			sessionRO.commitTransaction();
			return result;
		} finally {
			// Roll back in finally so that a failed query or commit leaves no open transaction
			if (sessionRO.isInsideTransaction()) {
				sessionRO.rollbackTransaction();
			}
		}
	}

	public static List<MetadataConfiguration> getMetadataConfigurations(final DbSession sessionRO) {
		final Query query = sessionRO.getNamedQueryNonFlushing("findAllMetadataConfigurations");
		final List<MetadataConfiguration> result = query.list();

		return result;
	}

	public static List<MetadataConfigurationAssignment> findAssociatedMetdataConfigurations(
			final MetadataNamespace metadataNamespace) {
		// The session comes from the namespace's own connection, so the namespace must carry one.
		final DbConnection dbConnection = metadataNamespace.getDbConnection();
		final DbSession sessionRO = dbConnection.createSession();
		sessionRO.setAutoFlushAtCommit(false);
		sessionRO.beginTransaction();

		try {
			final List<MetadataConfigurationAssignment> result = findAssociatedMetdataConfigurations(sessionRO,
					metadataNamespace);

			sessionRO.commitTransaction();
			return result;
		} finally {
			// Roll back in finally so that a failed query or commit leaves no open transaction
			if (sessionRO.isInsideTransaction()) {
				sessionRO.rollbackTransaction();
			}
		}
	}

	public static List<MetadataConfigurationAssignment> findAssociatedMetdataConfigurations(final DbSession sessionRO,
			final MetadataNamespace metadataNamespace) {
		final Query query = sessionRO.getNamedQueryNonFlushing("findAssociatedMetadataConfigurations");
		query.setParameter("metadataNamespace", metadataNamespace);

		final List<MetadataConfigurationAssignment> result = query.list();
		return result;
	}

	public static List<String> findMetadataNamespacesConflictingAssociatedName(final DbSession sessionRO,
			final String name, final MetadataConfiguration metadataConfiguration) {

		final Query query = sessionRO.getNamedQueryNonFlushing("findMetadataNamespacesConflictingAssociatedName");
		query.setParameter("name", name);
		query.setParameter("metadataConfiguration", metadataConfiguration);

		final List<String> result = query.list();
		return result;
	}

	public static List<MetadataConfiguration> findUnassociatedMetdataConfigurations(
			final MetadataNamespace metadataNamespace) {
		final DbConnection dbConnection = metadataNamespace.getDbConnection();
		final DbSession sessionRO = dbConnection.createSession();
		sessionRO.setAutoFlushAtCommit(false);
		sessionRO.beginTransaction();

		try {
			final List<MetadataConfiguration> result = findUnassociatedMetdataConfigurations(sessionRO,
					metadataNamespace);

			sessionRO.commitTransaction();
			return result;
		} finally {
			// Roll back in finally so that a failed query or commit leaves no open transaction
			if (sessionRO.isInsideTransaction()) {
				sessionRO.rollbackTransaction();
			}
		}
	}

	public static List<MetadataConfiguration> findUnassociatedMetdataConfigurations(final DbSession sessionRO,
			final MetadataNamespace metadataNamespace) {
		final Query query = sessionRO.getNamedQueryNonFlushing("findUnassociatedMetadataConfigurations");
		query.setParameter("metadataNamespace", metadataNamespace);

		final List<MetadataConfiguration> result = query.list();
		return result;
	}

	public static Map<MetadataConfiguration, List<String>> getAssociatedMetadataNamespaceNames(
			final List<MetadataConfiguration> metadataConfigurations) {
		final Map<MetadataConfiguration, List<String>> result = new HashMap<>();

		// Null or empty input returns an immutable empty map. Otherwise the result is a new
		// HashMap holding only configurations with at least one namespace, never an empty list.
		if (metadataConfigurations == null || metadataConfigurations.isEmpty()) {
			return Collections.emptyMap();
		}

		// All MetadataConfiguration objects (hopefully) belong to the same
		// DbConnection
		final DbConnection dbConnection = metadataConfigurations.get(0).getDbConnection();
		// TODO Change to RO
		final DbSession sessionRW = dbConnection.createSession();
		sessionRW.beginTransaction();

		try {
			// Index by id so each result row, which carries only an id, maps back to the caller's
			// object. Duplicate ids keep the last entry.
			final Map<Long, MetadataConfiguration> metadataConfigurationIndex = new HashMap<>();
			for (final MetadataConfiguration metadataConfiguration : metadataConfigurations) {
				metadataConfigurationIndex.put(metadataConfiguration.getId(), metadataConfiguration);
			}

			// Process in batch sizes of 1000
			for (int i = 0; i < metadataConfigurations.size(); i += 1000) {
				// Each IN list stays at 1000 entries, the limit Oracle puts on expression lists.
				// For example, 2500 configurations run as three queries of 1000, 1000 and 500.
				final List<MetadataConfiguration> partition = metadataConfigurations.subList(i,
						Math.min(i + 1000, metadataConfigurations.size()));

				final Query query = sessionRW.getNamedQueryNonFlushing("findAssociatedMetadataNamespaceNames");
				query.setParameterList("metadataConfigurations", partition);

				// Each row holds the MetadataConfiguration id and a MetadataNamespace name
				final List<Object[]> rows = query.list();

				for (final Object[] row : rows) {
					final Long metadataConfigurationId = (Long) row[0];
					final MetadataConfiguration metadataConfiguration = metadataConfigurationIndex
							.get(metadataConfigurationId);

					// Eclipse Assert throws an AssertionFailedException here, and the finally
					// block then rolls back.
					Assert.isNotNull(metadataConfiguration, "Got results for MetadataConfigurations not asked for in the query");

					final String metadataNamespaceName = (String) row[1];

					List<String> metadataNamespaceNames = result.get(metadataConfiguration);

					if (metadataNamespaceNames == null) {
						metadataNamespaceNames = new ArrayList<>();
						result.put(metadataConfiguration, metadataNamespaceNames);
					}

					// Names are appended in row order, so a name repeated in the rows appears
					// twice.
					metadataNamespaceNames.add(metadataNamespaceName);
				}
			}

			sessionRW.commitTransaction();
			return result;
		} finally {
			// Roll back in finally so that a failed query or commit leaves no open transaction
			if (sessionRW.isInsideTransaction()) {
				sessionRW.rollbackTransaction();
			}
		}
	}

	/**
	 * Relies on the everyone role already existing; it is only looked up here, not created (see
	 * findOrCreateEveryoneRole).
	 */
	private static Userrole doCreateUserRole(final DbSession session, final boolean asRole, final String userName) {
		final Userrole result = new Userrole();

		result.setRole(asRole);
		result.setName(userName);
		result.setDescription("A guest user that has been added automatically");

		final Userrole everyone = findEveryoneRole(session);
		result.getIsA().add(everyone);

		session.save(result);

		return result;
	}

	/**
	 * Saved in the caller's session; nothing is committed here.
	 */
	public static Userauthorization createUserAuthorization(final DbSession session, final Project parent,
			final AuthorizationKind authority, final Userrole userRole) {

		final Userauthorization result = new Userauthorization();

		result.setProject(parent);
		result.setAuthority(authority);
		result.setUserRole(userRole);

		session.save(result);
		return result;
	}

	public static List<Userrole> findUserRoles(final DbSession session) {
		final Query query = session.getNamedQueryNonFlushing("findAllUserRoles");
		final List<?> list = query.list();

		@SuppressWarnings("unchecked")
		final List<Userrole> result = (List<Userrole>) list;
		return result;
	}

	public static List<Userauthorization> findUserAuthorizations(final DbSession session) {
		final Query query = session.getNamedQueryNonFlushing("findAllUserAuthorizations");
		final List<?> list = query.list();

		@SuppressWarnings("unchecked")
		final List<Userauthorization> result = (List<Userauthorization>) list;
		return result;
	}

	/**
	 * Find the user of the current session or create a new one if none does exist.
	 * @param session The current hibernate session
	 * @return The user role
	 */
	public static Userrole findOrCreateUser(final DbSession session) {
		// Looks up a plain user (asRole false) under the name the session's user info reports.
		return findOrCreateUserRole(session, false, session.getUserInfo().getName());
	}

	/**
	 * Find the role with the specific parameters or create a new one if none does exist.
	 * @param session
	 * @param asRole
	 * @param userName
	 * @return
	 */
	public static Userrole findOrCreateUserRole(final DbSession session, final boolean asRole, final String userName) {
		Userrole result = findUserRole(session, asRole, userName);

		if (result == null) {
			result = doCreateUserRole(session, asRole, userName);
		}

		return result;
	}

	public static Userrole findUserRole(final DbSession session, final boolean asRole, final String userName) {
		final Query query = session.getNamedQueryNonFlushing("findUserRoleByNameAndRole");
		// Positional parameters: 0 is the name, 1 the role flag. The first matching row wins.
		query.setString(0, userName);
		query.setBoolean(1, asRole);

		final List<?> list = query.list();
		final Userrole result = list.isEmpty() ? null : (Userrole) list.get(0);

		return result;
	}

	public static Userrole findEveryoneRole(final DbSession session) {
		final String userName = "everyone";
		final Userrole result = findUserRole(session, true, userName);
		return result;
	}

	/**
	 * Gets the role "everyone" or creates a new one if none does exist.
	 * @param session
	 * @return
	 */
	public static Userrole findOrCreateEveryoneRole(final DbSession session) {
		// A newly created everyone role gets no isA parents, unlike roles made by
		// doCreateUserRole.
		final Userrole result = findEveryoneRole(session);

		if (result == null) {
			final Userrole userRole = new Userrole();
			userRole.setRole(true);
			userRole.setName("everyone");
			userRole.setDescription("All users");

			session.save(userRole);

			return userRole;
		} else {
			return result;
		}
	}

	/**
	 * Determines the current maximum ID for inserting new records, taken from the column {@code next_hi} of the
	 * Hibernate-managed database table {@code hibernate_unique_key}. This can be used to prevent outdated IDs that
	 * have already been assigned to new records to be reissued again.
	 * @param session The current Hibernate session that is connected to the measurement database
	 * @return the highest possible ID for the measurement data
	 * @see #findHighestId(DbSession)
	 */
	public static Long findHibernateUniqueKeyNextHi(final DbSession session) {
		// Only the first row of next_hi is read; no row or an unexpected column type gives null.
		final Object id = querySqlForSingleResult(session, "SELECT next_hi FROM &SCHEMA.hibernate_unique_key");

		// The column type depends on the database driver, hence the four numeric branches. For
		// example, next_hi 3 gives 3 * 32768 = 98304. The long product wraps silently above
		// Long.MAX_VALUE / 32768, and BigDecimal drops any fraction.
		if (id instanceof Long) {
			return ((Long) id) * 32768;
		} else if (id instanceof BigDecimal) {
			return ((BigDecimal) id).longValue() * 32768;
		} else if (id instanceof BigInteger) {
			return ((BigInteger) id).longValue() * 32768;
		} else if (id instanceof Integer) {
			return ((Integer) id).longValue() * 32768;
		} else {
			return null;
		}
	}

	/**
	 * Executes an SQL query as provided by the given query string and gives back the result. Note that if multiple
	 * results are produced the first one is returned.
	 * @param <T> The result's type
	 * @param session
	 *            The hibernate session
	 * @param queryText
	 *            The query string
	 * @return the result or null if no valid one has been found
	 */
	protected static <T> T querySqlForSingleResult(final DbSession session, final String queryText) {
		// Native SQL. The element type is not checked, so a wrong T fails only with a
		// ClassCastException where the caller uses the value.
		final Query query = session.createSQLQuery(queryText);
		final List<T> list = query.list();
		final T result = list.isEmpty() ? null : list.get(0);
		return result;
	}

	/**
	 * Every table here must have an id column. Tables added here are covered by findHighestId.
	 */
	private static final String[] TABLE_NAMES_WITH_ID = { "attachment", "error", "grp", "measuredata", "measurement",
															"measureview", "metadata", "metadataconfigassignment",
															"metadataconfiguration", "metadataitem",
															"metadatanamespace", "modelmessage", "project", "report",
															"reportmodel", "signal", "signalsystem", "signalview",
															"statisticdataitem", "subtest", "teachdata",
															"teachdataitem", "test", "testrunitem", "tracecursor",
															"userauthorization", "userrole", "valuationhistory" };
	/**
	 * Must stay non-empty: the ID loop always ends with UNION, and only the last bag entry closes
	 * without one.
	 */
	private static final String[] TABLE_NAMES_WITH_BAG = { "reluserrole_role" };

	/**
	 * Determines the current maximum ID currently used in the Hibernate-managed database tables that contain
	 * measurement data. This can be used to prevent outdated IDs that have already been assigned to new records to be
	 * reissued again.
	 * @param session The current Hibernate session that is connected to the measurement database
	 * @return the highest possible ID for the measurement data
	 * @see #findHibernateUniqueKeyNextHi(DbSession)
	 */
	public static Long findHighestId(final DbSession session) {
		final StringBuilder b = new StringBuilder(10000); // String has a bigger length than necessary

		// Builds, for example, SELECT MAX(Max_Id) AS temp FROM ((SELECT MAX(id) AS Max_Id FROM
		// &SCHEMA.attachment) UNION ... (SELECT MAX(bag) AS Max_Id FROM
		// &SCHEMA.reluserrole_role)). The outer MAX ignores the NULL that an empty table yields.
		b.append("SELECT MAX(Max_Id) AS temp FROM (");

		for (final String element : TABLE_NAMES_WITH_ID) {
			b.append("(SELECT MAX(id) AS Max_Id FROM ");
			b.append("&SCHEMA.");
			b.append(element);
			b.append(") UNION\r\n");
		}

		for (int i = 0; i < TABLE_NAMES_WITH_BAG.length; i++) {
			b.append("(SELECT MAX(bag) AS Max_Id FROM ");
			b.append("&SCHEMA.");
			b.append(TABLE_NAMES_WITH_BAG[i]);

			if (i != (TABLE_NAMES_WITH_BAG.length - 1)) {
				b.append(") UNION\r\n");
			}
		}

		// One parenthesis closes the last bag subselect, the other the derived table.
		b.append("))"); // Close outer select statement

		// Alias for the subquery, only added for Postgres
		if (session.getDbConnection().getDbKind().equals(DbKind.POSTGRESQL)) {
			// Follows the closing parenthesis directly, so no leading space is needed. PostgreSQL
			// rejects a derived table without an alias.
			b.append("AS temp");
		}
		b.append("\r\n");

		final String query = b.toString();
		final Object id = querySqlForSingleResult(session, query);

		// Same numeric type handling as findHibernateUniqueKeyNextHi, without the multiplication.
		// Null when every table is empty.
		if (id instanceof Long) {
			return ((Long) id);
		} else if (id instanceof BigDecimal) {
			return ((BigDecimal) id).longValue();
		} else if (id instanceof BigInteger) {
			return ((BigInteger) id).longValue();
		} else if (id instanceof Integer) {
			return ((Integer) id).longValue();
		} else {
			return null;
		}
	}

	/**
	 * An empty result gives 0, and negative values never replace the start value, so the result is
	 * at least 0.
	 */
	public static int findHighestSerializeValue(final DbSession session) {
		final Query query = session.getNamedQueryNonFlushing("findMaxSerializeValue");

		final List<Integer> values = query.list();
		int maxValue = 0;

		for (final Integer value : values) {
			if (value > maxValue) {
				maxValue = value;
			}
		}

		return maxValue;
	}

}

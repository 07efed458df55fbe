package de.vw.exam.client.report.datamodel.model;

import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.userrights.AbstractModelWriteListener;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.user.UserInfo;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

/**
 * Checks for the correctness of the hibernate id generator, and corrects
 * the "next-hi" value if necessary, i.e. if the next-hi value is not greater
 * than the highest ID already in the database.
 */
public class ModelNewIdChecker extends AbstractModelWriteListener {
	private static final ModelNewIdChecker INSTANCE = new ModelNewIdChecker();
	
	public final static ModelNewIdChecker getInstance() {
		return INSTANCE;
	}

	@Override
	public synchronized boolean init(DbConnection connection) {
		// The saved user is restored in finally, even when a round throws.
		UserInfo oldUser = connection.getDefaultUserInfo();
		try {
			connection.setDefaultUser("", "PLACEHOLDER_SECRET");
			int tries;
			// Up to ten rounds. A round returns true only when next_hi already exceeds the highest
			// id, so each repair is confirmed by the round after it.
			for (tries = 0; tries < 10; tries++) {
				if (testAndRepair(connection)) {
					break;
				}
			}
			// tries reaches 10 only when no round succeeded.
			if (tries < 10) {
				return true;
			}

			Log.logger(this).error("Unable to repair hibernate ID generator. Please disconnect all clients and try again.");
		} catch (HibernateException e) {
			Log.logger(this).warn("Error reading maximum ID from database", e);
			return false;
		} finally {
			connection.setDefaultUserInfo(oldUser, "PLACEHOLDER_SECRET");
		}

		return false;
	}

	private boolean testAndRepair(DbConnection connection) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		try {
			Long hiberId = ProjectHome.findHibernateUniqueKeyNextHi(session);
			Long modelId = ProjectHome.findHighestId(session);
			// A missing value counts as a failed round, and no repair is attempted.
			if (hiberId == null) {
				return false;
			}
			if (modelId == null) {
				return false;
			}

			if (hiberId > modelId) {
				return true;
			}
			
			repair(session, hiberId, modelId);
		} finally {
			// Commits on every path, including early returns and after repair.
			session.commitTransaction();
		}
		return false;
	}

	/**
	 * Repairs the hibernate ID generator by writing the correct value.
	 *
	 * @param session database session to be used
	 * @param hiberId current (incorrect) value of the ID generator
	 * @param modelId maximum ID used in the model
	 */
	@SuppressWarnings("deprecation")
	private void repair(DbSession session, Long hiberId, Long modelId) {
		StringBuilder msg = new StringBuilder("Hibernate ID Generator corrupted! Highest ID in the model is ").append(modelId).append(", and the ID generator will start at ").append(hiberId);
		msg.append(". Auto repairing...");
		Log.logger(this).warn(msg.toString());

		// For example, modelId 100000 gives 100000 / 32768 = 3 by integer division, plus 2, which
		// is 5.
		long newValue = (modelId / 32768) + 2;
		// Updates every row. More than one affected row is logged as an error, but the update is
		// kept.
		String hql = "UPDATE &SCHEMA.hibernate_unique_key SET next_hi=:nextHi";
		SQLQuery query = session.createSQLQuery(hql);
		query.setLong("nextHi", newValue);

		int rows = query.executeUpdate();
		if (rows > 1) {
			Log.logger(this).error("Database contains more than one rows in table 'hibernate_unique_key'. Please remove all but one!");
		}

		session.flush();
	}
}

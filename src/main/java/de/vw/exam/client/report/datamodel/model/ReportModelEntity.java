package de.vw.exam.client.report.datamodel.model;

import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Userrole;
import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.userrights.ModelWriteRightChecker;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.IEntity;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.hibernate.HibernateException;

/**
 * Common base class for all report data entities that are bound to a database session.
 */
@SuppressWarnings("nls")
public abstract class ReportModelEntity implements IEntity {
	DbSession session = null;
	private Long id;
	/**
	 * Returns the ID of this entity.
	 *
	 * @return the ID of this entity
	 */
	@Override
	public Long getId() { return id; }

	public void setId(Long argId) { this.id = argId; }

	@Override
	public DbConnection getDbConnection() {
		DbSession sess = session;
		if (sess == null)
			return null;
		DbConnection connection = sess.getDbConnection();
		return connection;
	}
	
	public DbSession getDbSession() {
		return session;
	}
	public void setDbSession(DbSession argSession) {
		this.session = argSession;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ReportModelEntity)) return false;
		ReportModelEntity impl = (ReportModelEntity) obj;
		
		// Connections are compared by reference. Entities with equal ids are equal only within the
		// same connection; an entity without an id is equal only to itself.
		if (impl.getDbConnection() != this.getDbConnection()) return false;
		if (this.getId() == null || !this.getId().equals(impl.getId())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The hash depends on the id, so it changes when setId is called.
		Long theId = getId();
		if (theId != null) {
			return theId.hashCode();
		}
		return super.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(100);
		result.append('(');
		toString(result);
		result.append(')');

		return result.toString();
	}

	/**
	 * Fills a string buffer with meaningful information of this object.
	 *
	 * @param result buffer that is filled with meaning information
	 */
	public void toString(StringBuilder result) {
		result.append(this.getClass().getName());
		result.append('@');
		// hashCode follows the id, while identityHashCode tells apart instances with the same id.
		result.append(Integer.toHexString(this.hashCode()));
		result.append('#');
		result.append(System.identityHashCode(this));
	}

	/**
	 * Reloads this entity from the database. If you have two instances A and B of the same entity in different sessions and do changes in A, then B does not contain these changes. Calling <code>reload</code> on B reloads all values from the database, so that B contains the latest version of this entity.
	 *
	 * @param session database session in which B is contained.
	 * @return the reloaded entity associated with the given database session.
	 */
	public abstract ReportModelEntity reload(DbSession session);

	/**
	 * Tests whether at least READ rights are present, or the user has admin rights on the root project.
	 */
	protected boolean allowReadingOrRequireAdmin(DbSession session, AuthorizationKind authKind) {
		// Reading is allowed, if the minimum requirement READ is fulfilled.
		Boolean allowed = AuthorizationKind.READ.allows(authKind);
		// allows returns null for KEEP. Boolean.TRUE.equals treats that as not allowed instead of
		// unboxing null.
		if (Boolean.TRUE.equals(allowed))
			return true;

		// In all other cases, admin rights on the root project are
		// needed.
		Project rootProject = ProjectHome.getRootProject(session);
		if (rootProject.hasRightsTo(AuthorizationKind.ADMIN))
		{
			return true;
		}
		return false;
	}

	protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
		ModelWriteRightChecker checker = ModelWriteRightChecker.getInstance();
		return checker.testRightsOf(this, session, kind);
	}

	/**
	 * Returns <code>true</code> if the current user has the given rights on this entity. This method may create a database session and a transaction, depending on whether the entity's session is usable from the current thread and already inside a transaction.
	 * <p>
	 * If a transaction has to be started, it is committed within this method.
	 *
	 * @param kind authorization type
	 * @return <code>true</code> if the rights are present. Otherwise <code>false</code>.
	 */
	public boolean hasRightsTo(AuthorizationKind kind) {
		DbConnection con = getDbConnection();

		// A missing or failed connection counts as no rights.
		if (con == null || con.isInError())
			return false;

		DbSession s = getDbSession();
		if (s == null)
			return false;

		boolean created = false;
		// An invalid session, or one bound to another thread, is replaced by a new session on the
		// same connection.
		if (!s.isSessionValid() || !s.isSessionForCurrentThread())
		{
			s = con.createSession();
			created = true;
		}

		try {
			// Inside a running transaction the check reuses it and leaves the commit to its owner.
			if (s.isInsideTransaction()) {
				Userrole user = ProjectHome.findOrCreateUser(s);
				return hasRightsTo(s, user, kind);
			}

			// A new session does not contain this instance, so the check runs on the reloaded
			// copy. A null reload means no rights.
			if (created) {
				s.setAutoFlushAtCommit(false);
				s.beginTransaction();
				try {
					ReportModelEntity entity = reload(s);
					if (entity == null) {
						return false;
					}
					
					Userrole user = ProjectHome.findOrCreateUser(s);
					boolean rights = entity.hasRightsTo(s, user, kind);
					return rights;
				} finally {
					s.commitTransaction();
				}
			}

			// An existing session outside a transaction gets a short transaction of its own. Auto
			// flush and auto close are turned off for it and restored after the commit, so the
			// caller's session stays open.
			boolean autoFlush = s.isAutoFlushAtCommit();
			boolean autoClose = s.isAutoCloseAtCommit();

			s.setAutoCloseAtCommit(false);
			s.setAutoFlushAtCommit(false);
			s.beginTransaction();
			try {
				Userrole user = ProjectHome.findOrCreateUser(s);
				boolean rights = hasRightsTo(s, user, kind);
				return rights;
			} finally {
				s.commitTransaction();
				s.setAutoCloseAtCommit(autoClose);
				s.setAutoFlushAtCommit(autoFlush);
			}
		} catch (HibernateException e) {
			// A Hibernate failure sets an error status on the connection and reports no rights.
			IStatus status = new Status(IStatus.ERROR, "de.vw.exam.client.report.datamodel", 11, "Database connection lost", e);
			con.setStatus(status);
			return false;
		}
	}
}

/*
 * Links an AuthorizationKind to a Userrole and a Project as one persisted entity. The public
 * getters and setters forward to read and write accessors. Those accessors hand each access to the
 * InterceptFieldCallback when one is installed and otherwise use the field directly.
 * deleteRecursively clears both links through the setters and then deletes the entity in the given
 * session. Rights on this entity are decided by the inherited allowReadingOrRequireAdmin from the
 * session and access kind alone.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * Combines access rights with a userrole and project.
 * 
 */
public class Userauthorization extends ReportModelEntity implements Serializable, InterceptFieldEnabled  {
	private static final long serialVersionUID = 7482405337480524578L;

	private AuthorizationKind authority;
	private Userrole userRole;
	private Project project;

	/* -- read access -- */
	public AuthorizationKind getAuthority()
	{
		return $cglib_read_authority();
	}
	
	public Userrole getUserRole()
	{
		return $cglib_read_userRole();
	}
	
	public Project getProject()
	{
		return $cglib_read_project();
	}
	
	/* -- write access -- */
	public void setAuthority(AuthorizationKind authority)
	{
		$cglib_write_authority(authority);
	}

	public void setUserRole(Userrole userRole)
	{
		$cglib_write_userRole(userRole);
	}

	public void setProject(Project project)
	{
		$cglib_write_project(project);
	}
	
	/* -- helper methods -- */
	public void deleteRecursively(DbSession session)
	{
		/* break associations */
		setProject(null);
		// Together with the project reset above, both links are cleared through the setters, so an
		// installed callback sees each write of null. The delete is issued last, on the object
		// with its associations already removed.
		setUserRole(null);
	
		/* delete the object */
		session.delete(this);
	}
	
	@Override
	public Userauthorization reload(DbSession session)
	{
		return (Userauthorization) session.get(Userauthorization.class, getId());
	}

	@Override
	protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind)
	{
		// The stored user role and project play no part here: the result depends only on the
		// session and the requested kind, through the inherited helper.
		return allowReadingOrRequireAdmin(session, kind);
	}
	/**
	 * Not serialized, so after deserialization the accessors read and write the fields directly
	 * until a callback is set again.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;

	

	public InterceptFieldCallback getInterceptFieldCallback() {
		return interceptFieldCallback;
	}
	public void setInterceptFieldCallback(InterceptFieldCallback callback) {
		this.interceptFieldCallback = callback;
	}

	
	public AuthorizationKind $cglib_read_authority() {
		// Returns the callback's readObject result for the authority field when a callback is set,
		// otherwise the field itself; a null authority passes through unchanged.
		return ((getInterceptFieldCallback() != null) ? ((AuthorizationKind) getInterceptFieldCallback().readObject(this, "authority", this.authority)) : this.authority);
	}
	public void $cglib_write_authority(AuthorizationKind value) {
		this.authority = ((getInterceptFieldCallback() != null) ? ((AuthorizationKind) getInterceptFieldCallback().writeObject(this, "authority", this.authority, value)) : value);
	}


	public Userrole $cglib_read_userRole() {
		return ((getInterceptFieldCallback() != null) ? ((Userrole) getInterceptFieldCallback().readObject(this, "userRole", this.userRole)) : this.userRole);
	}
	public void $cglib_write_userRole(Userrole value) {
		this.userRole = ((getInterceptFieldCallback() != null) ? ((Userrole) getInterceptFieldCallback().writeObject(this, "userRole", this.userRole, value)) : value);
	}


	public Project $cglib_read_project() {
		return ((getInterceptFieldCallback() != null) ? ((Project) getInterceptFieldCallback().readObject(this, "project", this.project)) : this.project);
	}
	public void $cglib_write_project(Project value) {
		this.project = ((getInterceptFieldCallback() != null) ? ((Project) getInterceptFieldCallback().writeObject(this, "project", this.project, value)) : value);
	}
}

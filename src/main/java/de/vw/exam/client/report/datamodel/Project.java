/*
 * Models a project in a tree of projects that owns reports, user authorizations and metadata
 * namespaces, and decides who may act on them. Each field is read and written only through
 * $cglib_read/$cglib_write methods that pass through the InterceptFieldCallback when one is set.
 * The add and remove methods update both sides of a relation, keeping this project's sets and the
 * other entity's back-reference in step. Access checks first consult this project's own
 * authorizations, including those reached through a role's isA roles. Only when none of them
 * decides does the check climb to the parent project.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

import org.hibernate.Hibernate;

public class Project extends ReportModelEntity implements Serializable, InterceptFieldEnabled {
	private static final long serialVersionUID = 6110177697706601765L;

	private transient InterceptFieldCallback interceptFieldCallback;

	private String name;
	private String description;
	private Project parent;
	private Set<MetadataNamespace> metadataNamespaces;
	private Set<Project> children;
	private Set<Report> reports;
	private Set<Userauthorization> userauthorization;

	
	
	/**Plain-Getter for field {@value name}.*/
	public String $cglib_read_name() {
		String result = name;
		// Falls back to the raw field when no callback is installed, as every $cglib_read method
		// below does.
		if (this.getInterceptFieldCallback() == null)
			return result;
		else
			return (String) this.getInterceptFieldCallback().readObject(this, "name", result);
	}

	/**Plain-Setter for field {@value name}.*/
	public void $cglib_write_name(String name) {
		this.name = this.getInterceptFieldCallback() == null ? name : (String) this.getInterceptFieldCallback().writeObject(this, "name", this.name, name);
	}

	/**Plain-Getter for field {@value description}.*/
	public String $cglib_read_description() {
		String result = description;
		if (this.getInterceptFieldCallback() == null)
			return result;

		else {
			return (String) this.getInterceptFieldCallback().readObject(this, "description", result);
		}

	}

	/**Plain-Setter for field {@value description}.*/
	public void $cglib_write_description(String description) {
		this.description = this.getInterceptFieldCallback() == null ? description : (String) this.getInterceptFieldCallback().writeObject(this, "description", this.description, description);
	}

	/**Plain-Getter for field {@value parent}.*/
	public Project $cglib_read_parent() {
		Project result = parent;
		if (this.getInterceptFieldCallback() == null)
			return result;
		return (Project) this.getInterceptFieldCallback().readObject(this, "parent", result);
	}

	/**Plain-Setter for field {@value parent}.*/
	public void $cglib_write_parent(Project parent) {
		this.parent = this.getInterceptFieldCallback() == null ? parent : (Project) this.getInterceptFieldCallback().writeObject(this, "parent", 
				this.parent, parent);
	}

	/**Plain-Getter for field {@value metadataNamespaces}.*/
	public Set $cglib_read_metadataNamespaces() {
		Set result = metadataNamespaces;
		if (this.getInterceptFieldCallback() == null)
			return result;

		else {
			return (Set) this.getInterceptFieldCallback().readObject(this, "metadataNamespaces", result);
		}

	}

	/**Plain-Setter for field {@value metadataNamespaces}.*/
	public void $cglib_write_metadataNamespaces(Set metadataNamespaces) {
		this.metadataNamespaces = this.getInterceptFieldCallback() == null ? metadataNamespaces : (Set) this.getInterceptFieldCallback().writeObject(this, "metadataNamespaces", this.metadataNamespaces, metadataNamespaces);
	}


	/**Plain-Getter for field {@value children}.*/
	public Set $cglib_read_children() {
		Set result = children;
		if (this.getInterceptFieldCallback() == null)
			return result;

		else {
			return (Set) this.getInterceptFieldCallback().readObject(this, "children", result);
		}
	}

	/**Plain-Setter for field {@value children}.*/
	public void $cglib_write_children(Set children) {
		this.children = this.getInterceptFieldCallback() == null ? children : (Set) this.getInterceptFieldCallback().writeObject(this, "children", this.children, children);
	}

	/**Plain-Getter for field {@value reports}.*/
	public Set $cglib_read_reports() {
		Set result = reports;
		if (this.getInterceptFieldCallback() == null)
			return result;

		else
			return (Set) this.getInterceptFieldCallback().readObject(this, "reports", result);
	}

	/**Plain-Setter for field {@value reports}.*/
	public void $cglib_write_reports(Set reports) {
		this.reports = this.getInterceptFieldCallback() == null ? reports : (Set) this.getInterceptFieldCallback().writeObject(this, "reports", this.reports, reports);
	}

	/**Plain-Getter for field {@value userauthorization}.*/
	public Set $cglib_read_userauthorization() {
		Set result = userauthorization;
		if (this.getInterceptFieldCallback() == null)
			return result;

		else {
			return (Set) this.getInterceptFieldCallback().readObject(this, "userauthorization", result);
		}
	}

	/**Plain-Setter for field {@value userauthorization}.*/
	public void $cglib_write_userauthorization(Set userauthorization) {
		this.userauthorization = this.getInterceptFieldCallback() == null ? userauthorization : (Set) this.getInterceptFieldCallback().writeObject(this, "userauthorization", this.userauthorization, userauthorization);
	}

	// Konstruktor
	public Project() {
		// Every collection starts as an empty set so the add and remove methods can use the sets
		// directly; except setMetadataNamespaces, the setters below can still store null.
		this.$cglib_write_metadataNamespaces(new HashSet<MetadataNamespace>(0));
		this.$cglib_write_children(new HashSet<Project>(0));
		this.$cglib_write_reports(new HashSet<Report>(0));
		this.$cglib_write_userauthorization(new HashSet<Userauthorization>(0));
	}

	public void addUserauthorization(Userauthorization userauthorization) {
		// Both sides are updated: the set gains the authorization and the authorization points
		// back here, just as removal clears its project to null; the report and child methods
		// follow the same pattern.
		this.$cglib_read_userauthorization().add(userauthorization);
		userauthorization.setProject(this);
	}

	public void removeUserauthorization(Userauthorization userauthorization) {
		this.$cglib_read_userauthorization().remove(userauthorization);
		userauthorization.setProject(null);
	}

	public void addReport(Report report) {
		this.$cglib_read_reports().add(report);
		report.setProject(this);
	}

	public void removeReport(Report report) {
		this.$cglib_read_reports().remove(report);
		report.setProject(null);
	}

	public void addChild(Project child) {
		this.$cglib_read_children().add(child);
		// Adding a child re-parents it to this project but leaves it in any previous parent's
		// children set.
		child.setParent(this);
	}


	public void removeChild(Project child) {
		this.$cglib_read_children().remove(child);
		child.setParent(null);
	}

	// Implementierung des Transformer-Interfaces
	@Override
	public InterceptFieldCallback getInterceptFieldCallback() {
		return this.interceptFieldCallback;
	}

	@Override
	public void setInterceptFieldCallback(InterceptFieldCallback interceptFieldCallback) {
		this.interceptFieldCallback = interceptFieldCallback;
	}

	public String getName() {
		return $cglib_read_name();
	}

	public void setName(String name) {

		this.$cglib_write_name(name);
	}

	public Set<MetadataNamespace> getMetadataNamespaces() {
		return this.$cglib_read_metadataNamespaces();
	}

	public void setMetadataNamespaces(Set<MetadataNamespace> metadataNamespaces) {
		// A null argument is replaced with a new empty set before it is stored.
		this.$cglib_write_metadataNamespaces((metadataNamespaces == null ? new HashSet<MetadataNamespace>(0) : metadataNamespaces));
	}

	public void addMetadataNamespaces(Collection<MetadataNamespace> metadataNamespacesToAdd) {
		this.$cglib_read_metadataNamespaces().addAll(metadataNamespacesToAdd);
		// A one-element set lets addAll and removeAll add or drop just this project in each
		// namespace's project set, keeping the link consistent on both sides.
		Set<Project> projectSet = Collections.singleton(this);
		for (MetadataNamespace metadataNamespace : metadataNamespacesToAdd) {
			metadataNamespace.getProjects().addAll(projectSet);
		}
	}

	public void removeMetadataNamespaces(Collection<MetadataNamespace> metadataNamespacesToRemove) {
		this.$cglib_read_metadataNamespaces().removeAll(metadataNamespacesToRemove);
		Set<Project> projectSet = Collections.singleton(this);
		for (MetadataNamespace metadataNamespace : metadataNamespacesToRemove) {
			metadataNamespace.getProjects().removeAll(projectSet);
		}
	}

	public String getDescription() {
		// Null descriptions come back as an empty string, whereas getName returns the name as
		// stored, including null.
		if (this.$cglib_read_description() == null)
			return "";
		else
			return $cglib_read_description();
	}

	public void setDescription(String description) {
		this.$cglib_write_description(description);
	}

	public Set<Project> getChildren() {
		return this.$cglib_read_children();
	}

	public void setChildren(Set<Project> children) {
		this.$cglib_write_children(children);
	}

	public Set<Report> getReports() {
		return this.$cglib_read_reports();
	}

	public void setReports(Set<Report> reports) {
		this.$cglib_write_reports(reports);
	}

	public Project getParent() {
		// Hibernate.initialize forces a lazily loaded parent proxy to be fetched before it is
		// returned, so hasRightsTo and other callers get a loaded parent.
		Hibernate.initialize(this.$cglib_read_parent());
		return this.$cglib_read_parent();
	}

	public void setParent(Project parent) {
		this.$cglib_write_parent(parent);
	}

	public Set<Userauthorization> getUserauthorization() {
		return this.$cglib_read_userauthorization();
	}

	public void setUserauthorization(Set<Userauthorization> userauthorization) {
		this.$cglib_write_userauthorization(userauthorization);
	}	
	

	public Project reload(DbSession session) {
		return (Project) session.get(Project.class, this.getId());
	}

	@Override
	public void toString(StringBuilder result) {
		// Appends only the name; with an unset name StringBuilder appends the text "null", because
		// getName does not substitute.
		result.append(this.getName());
	}

	// ------------------------------------------------------------
	// Prüfung auf Rechte
	// ------------------------------------------------------------
	private Boolean testPackageAuthorizations(Userrole user, AuthorizationKind authKind, DbSession session) {
		// Callback Approach, with some deviation: We pass down a Boolean, or null if the
		// element has no say in the authorization.
		for (Userauthorization ua : this.getUserauthorization()) {
			// Only authorizations for exactly this role count; the first one, in the set's
			// iteration order, whose authority gives a non-null answer for authKind decides.
			if (user.equals(ua.getUserRole())) {
				Boolean allowed = ua.getAuthority().allows(authKind);
				if (allowed != null) {
					return allowed;
				}
			}
		}

		// Without a direct answer, the role's isA roles are searched recursively: TRUE from any of
		// them ends the search, FALSE is kept unless a later role yields TRUE, and null means none
		// had a say. Example: isA roles A giving null, B giving FALSE and C giving TRUE produce
		// TRUE; with only A and B the result is FALSE.
		Boolean result = null;
		for (Userrole isA : user.getIsA()) {
			Boolean r = testPackageAuthorizations(isA, authKind, session);
			if (r == null)
				continue;
			result = r;
			if (Boolean.TRUE.equals(result))
				break;
		}
		return result;
	}

	@Override
	protected boolean hasRightsTo(DbSession session, Userrole rights, AuthorizationKind kind) {
		// null means this project has no say; the decision is left to the parent
		Boolean allowed = testPackageAuthorizations(rights, kind, session);
		// When this project has no say, the question moves to the parent, and a root project with
		// no say allows access. Example: P has no entry for the role and its parent Q denies, so
		// the result is false; if neither has an entry, the result is true.
		if (allowed == null) {
			if (this.getParent() == null)
				return true;
			return this.getParent().hasRightsTo(session, rights, kind);
		} else {
			// An explicit answer here, allow or deny, overrides anything the parents would say.
			return allowed;
		}
	}
}

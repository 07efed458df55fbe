/*
 * Persistent user-or-role entity holding a name, a description, a flag separating roles from plain
 * users, and three lists: the roles an entry belongs to (isA), actors, and authorizations. Each
 * field is read and written only through a paired $cglib_read/$cglib_write method, which routes
 * the value through an InterceptFieldCallback when one is set and touches the field directly
 * otherwise. The public getters and setters simply delegate to those pairs. reload fetches the
 * entity again by id from a DbSession. hasRightsTo lets a user see its own plain entry and
 * otherwise applies the base read-or-admin rule.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Userrole extends ReportModelEntity implements Serializable, InterceptFieldEnabled {

    /**
     * Transient, so it is not serialized; while it is null, every $cglib_read and $cglib_write
     * method falls back to plain field access.
     */
    private transient InterceptFieldCallback interceptFieldCallback;

    public InterceptFieldCallback getInterceptFieldCallback() {
        return this.interceptFieldCallback;
    }

    public void setInterceptFieldCallback(InterceptFieldCallback interceptFieldCallback) {
        this.interceptFieldCallback = interceptFieldCallback;
    }

    private static final long serialVersionUID = 7482405757480524578L;

    // fields

    private String name;

    private String description;

    /**
     * False marks an individual user entry rather than a role; hasRightsTo grants self-access only
     * when this is false.
     */
    private boolean role;

    /**
     * Direct parent roles of this entry; isA(Userrole) and hasRightsTo both read this list.
     */
    private List<Userrole> isA;

    private List<Userrole> actors;

    private List<Userauthorization> authorizations;

    // intercepted field access
    public String $cglib_read_name() {
        String value = this.name;

        // The callback receives the current field value, and whatever it returns is what the
        // caller sees, so a read can yield something other than the stored field.
        if (this.getInterceptFieldCallback() != null) {
            value = (String) this.getInterceptFieldCallback().readObject(this, "name", value);
        }

        return value;
    }

    public void $cglib_write_name(String _name) {
        if (this.getInterceptFieldCallback() != null) {
            // On write the callback gets both the old and the new value, and its return value is
            // what gets stored, which need not be _name.
            this.name = (String) this.getInterceptFieldCallback().writeObject(this, "name", this.name, _name);
        }
        else {
            this.name = _name;
        }
    }

    public String $cglib_read_description() {
        String value = this.description;

        if (this.getInterceptFieldCallback() != null) {
            value = (String) this.getInterceptFieldCallback().readObject(this, "description", value);
        }

        return value;
    }

    public void $cglib_write_description(String _description) {
        if (this.getInterceptFieldCallback() != null) {
            this.description = (String) this.getInterceptFieldCallback().writeObject(this, "description",
                this.description, _description);
        }
        else {
            this.description = _description;
        }
    }

    public boolean $cglib_read_role() {
        boolean value = this.role;

        if (this.getInterceptFieldCallback() != null) {
            value = this.getInterceptFieldCallback().readBoolean(this, "role", value);
        }

        return value;
    }

    public void $cglib_write_role(boolean _role) {
        if (this.getInterceptFieldCallback() != null) {
            this.role = this.getInterceptFieldCallback().writeBoolean(this, "role", this.role, _role);
        }
        else {
            this.role = _role;
        }
    }

    public List $cglib_read_isA() {
        List value = this.isA;

        if (this.getInterceptFieldCallback() != null) {
            value = (List) this.getInterceptFieldCallback().readObject(this, "isA", value);
        }

        return value;
    }

    public void $cglib_write_isA(List _isA) {
        if (this.getInterceptFieldCallback() != null) {
            this.isA = (List) this.getInterceptFieldCallback().writeObject(this, "isA", this.isA, _isA);
        }
        else {
            this.isA = _isA;
        }
    }

    public List $cglib_read_actors() {
        List value = this.actors;

        if (this.getInterceptFieldCallback() != null) {
            value = (List) this.getInterceptFieldCallback().readObject(this, "actors", value);
        }

        return value;
    }

    public void $cglib_write_actors(List _actors) {
        if (this.getInterceptFieldCallback() != null) {
            this.actors = (List) this.getInterceptFieldCallback().writeObject(this, "actors", this.actors, _actors);
        }
        else {
            this.actors = _actors;
        }
    }

    public List $cglib_read_authorizations() {
        List value = this.authorizations;

        if (this.getInterceptFieldCallback() != null) {
            value = (List) this.getInterceptFieldCallback().readObject(this, "authorizations", value);
        }

        return value;
    }

    public void $cglib_write_authorizations(List _authorizations) {
        if (this.getInterceptFieldCallback() != null) {
            this.authorizations = (List) this.getInterceptFieldCallback().writeObject(this, "authorizations",
                this.authorizations, _authorizations);
        }
        else {
            this.authorizations = _authorizations;
        }
    }

    // Constructors

    public Userrole() {
        // Going through the write methods keeps every field access on the callback path; the lists
        // start empty, so a new object never returns null from its list getters.
        this.$cglib_write_isA(new ArrayList<Userrole>());
        this.$cglib_write_actors(new ArrayList<Userrole>());
        this.$cglib_write_authorizations(new ArrayList<Userauthorization>());
    }

    public String getName() {
        return this.$cglib_read_name();
    }

    public void setName(final String name) {
        this.$cglib_write_name(name);
    }

    public String getDescription() {
        return this.$cglib_read_description();
    }

    public void setDescription(final String description) {
        this.$cglib_write_description(description);
    }

    public List<Userrole> getIsA() {
        return this.$cglib_read_isA();
    }

    public void setIsA(final List<Userrole> roles) {
        this.$cglib_write_isA(roles);
    }

    /**
     * Linear scan with equals over direct parents only; parents' own isA lists are not followed,
     * so indirect membership returns false, and an empty list always returns false.
     */
    public boolean isA(Userrole role) {
        for (Userrole userrole : this.getIsA()) {
            if (userrole.equals(role)) {
                return true;
            }
        }

        return false;
    }

    public List<Userrole> getActors() {
        return this.$cglib_read_actors();
    }

    public void setActors(final List<Userrole> actors) {
        this.$cglib_write_actors(actors);
    }

    public List<Userauthorization> getAuthorizations() {
        return this.$cglib_read_authorizations();
    }

    public void setAuthorizations(final List<Userauthorization> authorizations) {
        this.$cglib_write_authorizations(authorizations);
    }

    public boolean isRole() {
        return this.$cglib_read_role();
    }

    public void setRole(final boolean isRole) {
        this.$cglib_write_role(isRole);
    }

    @Override
    public Userrole reload(DbSession session) {
	// Looks the entity up again by its own id in the given session and casts the result.
	return (Userrole)session.get(Userrole.class, this.getId());
    }

    /**
     * A user has rights to its own entry; otherwise reading is allowed
     * or admin rights are required.
     */
    @Override
    protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
	UserInfo userInfo = session.getUserInfo();
	String currentUser = userInfo.getName();
	// Only a user entry (role false) whose name exactly and case-sensitively matches the session
	// user's name takes this path.
	if (this.isRole() == false && this.getName().equals(currentUser)) {
	    // the current user's own entry, if it belongs only to the everyone role
	    List<Userrole> isA = this.getIsA();
	    if (isA.size() == 1) {
		Userrole everyone = ProjectHome.findEveryoneRole(session);
		// Uses identity (==), not equals, so this succeeds only when isA holds the very instance
		// the session returns for the everyone role. For example, isA = [everyone] gives true,
		// while isA = [everyone, admins] has size 2 and falls through.
		if (isA.get(0) == everyone) {
		    return true;
		}
	    }
	}

	// Every other case, including a user's own entry that belongs to extra roles, is decided by
	// allowReadingOrRequireAdmin with the requested kind.
	return this.allowReadingOrRequireAdmin(session, kind);
    }

}

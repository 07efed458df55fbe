/*
 * A persistent entity holding a schema version and a uuid, where every read and write of these
 * fields goes through a $cglib_read or $cglib_write method. When an InterceptFieldCallback is set,
 * the value passes through it; otherwise the field is used directly. Rights checks always pass,
 * and reload fetches the entity again by id.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Reportmodel extends ReportModelEntity implements Serializable, InterceptFieldEnabled {

	/**
	 * Transient, so the callback is not serialized; after deserialization it is null and field
	 * access is direct.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;
	private static final long serialVersionUID = 7482405707480526578L;
	private String schemaversion;
	private String uuid;

	@Override
	public InterceptFieldCallback getInterceptFieldCallback() {
		return interceptFieldCallback;
	}

	public void setInterceptFieldCallback(final InterceptFieldCallback callback) {
		interceptFieldCallback = callback;
	}

	// Field access is routed through the interception callback, if one is set
	public String $cglib_read_schemaversion() {
		// The stored value is read first, and the callback may return a different value in its
		// place.
		final String schemaversion = this.schemaversion;
		if (getInterceptFieldCallback() == null) {
			return schemaversion;
		}
		return (String) getInterceptFieldCallback().readObject(this, "schemaversion", schemaversion);
	}

	public void $cglib_write_schemaversion(final String schemaversion) {
		// The callback gets the old and the new value, and whatever it returns is what gets
		// stored.
		this.schemaversion = getInterceptFieldCallback() != null
				? (String) getInterceptFieldCallback().writeObject(this, "schemaversion", this.schemaversion,
						schemaversion)
				: schemaversion;
	}

	public String $cglib_read_uuid() {
		final String uuid = this.uuid;
		if (getInterceptFieldCallback() == null) {
			return uuid;
		}
		return (String) getInterceptFieldCallback().readObject(this, "uuid", uuid);
	}

	public void $cglib_write_uuid(final String uuid) {
		this.uuid = getInterceptFieldCallback() != null
				? (String) getInterceptFieldCallback().writeObject(this, "uuid", this.uuid, uuid)
				: uuid;
	}

	public Reportmodel() {
	}

	public Reportmodel(final String schemaversion) {
		// Uses the same write path as setSchemaversion.
		$cglib_write_schemaversion(schemaversion);
	}

	public String getSchemaversion() {
		return $cglib_read_schemaversion();
	}

	public void setSchemaversion(final String schemaversion) {
		$cglib_write_schemaversion(schemaversion);
	}

	public String getUuid() {
		return $cglib_read_uuid();
	}

	public void setUuid(final String uuid) {
		$cglib_write_uuid(uuid);
	}

	@Override
	protected boolean hasRightsTo(final DbSession dbSession, final Userrole user, final AuthorizationKind kind) {
		// Every user and every authorization kind is granted on this entity.
		return true;
	}

	@Override
	public Reportmodel reload(final DbSession session) {
		// Returns the result of a fresh lookup by id in the given session, not this instance.
		return (Reportmodel) session.get(Reportmodel.class, getId());
	}

}

/*
 * Holds one label/value pair that belongs to a Metadata entity, persisted with Hibernate and
 * checked for access through its owner. Every field is read and written only through a pair of
 * $cglib_read/$cglib_write methods. When an InterceptFieldCallback is installed, those methods
 * pass the value through it. Without one, they use the plain field. The public getters and setters
 * only delegate to those pairs, and hasRightsTo leaves the access decision to the owning Metadata.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Metadataitem extends ReportModelEntity implements Serializable, InterceptFieldEnabled {
	private static final long serialVersionUID = 262004266402391051L;

	private String label;
	private String value;
	private Integer serialize;
	private Metadata metadata;


	/**Plain-Getter for field {@value label}.*/
	public String $cglib_read_label() {
		// The raw field is read first and is replaced by the callback's answer only when a
		// callback is present, so an unattached instance behaves like a plain bean.
		String result = label;
		if (this.getInterceptFieldCallback() == null)
			return result;
		return (String) this.getInterceptFieldCallback().readObject(this, "label", result);
	}
	
	/**Plain-Setter for field {@value label}.*/
	public void $cglib_write_label(String value) {
		// With a callback, writeObject receives both the old and the new value, and its return
		// value is what gets stored, which lets the callback observe or substitute the write.
		this.label = this.getInterceptFieldCallback() == null ? value : (String) this
				.getInterceptFieldCallback().writeObject(this, "label",
						this.label, value);
	}
	
	/**Plain-Getter for field {@value value}.*/
	public String $cglib_read_value() {
		String result = value;
		if (this.getInterceptFieldCallback() == null)
			return result;
		return (String) this.getInterceptFieldCallback()
				.readObject(this, "value", result);
	}

	/**Plain-Setter for field {@value value}.*/
	public void $cglib_write_value(String value) {
		this.value = this.getInterceptFieldCallback() == null ? value : (String) this
				.getInterceptFieldCallback().writeObject(this, "value", this.value, value);
	}

	/**Plain-Getter for field {@value serialize}.*/
	public Integer $cglib_read_serialize() {
		Integer result = serialize;
		if (this.getInterceptFieldCallback() == null)
			return result;
		return (Integer) this.getInterceptFieldCallback().readObject(this, "serialize", result);
	}

	/**Plain-Setter for field {@value serialize}.*/
	public void $cglib_write_serialize(Integer value) {
		this.serialize = this.getInterceptFieldCallback() == null ? value : (Integer) this
				.getInterceptFieldCallback().writeObject(this, "serialize", this.serialize, value);
	}
	
	/**Plain-Getter for field {@value metadata}.*/
	public Metadata $cglib_read_metadata() {
		Metadata result = metadata;
		if (this.getInterceptFieldCallback() == null)
			return result;
		return (Metadata) this.getInterceptFieldCallback().readObject(this, "metadata", result);
	}

	/**Plain-Setter for field {@value metadata}.*/
	public void $cglib_write_metadata(Metadata value) {
		this.metadata = this.getInterceptFieldCallback() == null ? value : (Metadata) this
				.getInterceptFieldCallback().writeObject(this, "metadata", this.metadata, value);
	}
	
	
    // Implementierung des Transformer-Interfaces
	private transient InterceptFieldCallback interceptFieldCallback;
	
	/**
	 * The backing field is transient, so after Java deserialization it is null and every read and
	 * write falls back to the plain fields until a new callback is set.
	 */
	public InterceptFieldCallback getInterceptFieldCallback() {
		return this.interceptFieldCallback;
	}
	
	public void setInterceptFieldCallback(
			InterceptFieldCallback interceptFieldCallback) {
		this.interceptFieldCallback = interceptFieldCallback;
	}
        
    // Die eigentlichen Getter und Setter
	public String getLabel() {
		return this.$cglib_read_label();
	}
	public void setLabel(String label) {
		this.$cglib_write_label(label);
	}
	public String getValue() {
		// A null value is reported as an empty string, so callers of getValue never see null even
		// though setValue(null) stores null; the field is read through the callback twice.
		if (this.$cglib_read_value() == null) {
			return "";
		} 
		return this.$cglib_read_value();
	}
	public void setValue(String value) {
		this.$cglib_write_value(value);
	}
	
	public Metadata getMetadata() {
		return this.$cglib_read_metadata();
	}
	public void setMetadata(Metadata metadata) {
		this.$cglib_write_metadata(metadata);
	}
	
	public Integer getSerialize() {
		return this.$cglib_read_serialize();
	}
	public void setSerialize(Integer serialize) {
		this.$cglib_write_serialize(serialize);
	}

	public Metadataitem reload(DbSession session) {
		// Looks the item up again by id in the given session and returns that instance; this
		// object itself is not refreshed.
		return (Metadataitem) session.get(Metadataitem.class, this.getId());
	}

	@Override
	protected boolean hasRightsTo(DbSession session, Userrole rights, AuthorizationKind kind) {
		// An item without a Metadata owner has no restriction and is always allowed; otherwise the
		// owner's rule decides for the item.
		if (this.getMetadata() != null)
			return this.getMetadata().hasRightsTo(session, rights, kind);
		else
			return true;
	}
}

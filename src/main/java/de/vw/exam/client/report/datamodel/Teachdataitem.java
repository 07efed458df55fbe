/*
 * Holds one entry of a Teachdata: test and identifier strings, a callstack number, a file name and
 * a Blob payload. The public getters and setters delegate to $cglib_read_/$cglib_write_ pairs.
 * Each pair sends the access through an InterceptFieldCallback when one is installed and uses the
 * field directly otherwise. Permission checks go up to the owning Teachdata and from there to its
 * report, so an item must be attached before they are asked.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.sql.Blob;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Teachdataitem extends ReportModelEntity implements Serializable, InterceptFieldEnabled {

	private static final long serialVersionUID=-9217119029252100541L;

	private String test;
	private String identifier;
	/**
	 * Stored as a boxed Integer while getCallstack and setCallstack use int, so values are boxed
	 * and unboxed on the way through.
	 */
	private Integer callstack;
	private String filename;
	/**
	 * Held as a java.sql.Blob reference rather than bytes; getData and setData pass the same
	 * reference through when no callback is installed.
	 */
	private Blob data;

	private Teachdata teachdata;

	public Teachdataitem() {
	}

	public String getTest() {
		return $cglib_read_test();
	}

	public void setTest(String test) {
		$cglib_write_test(test);
	}

	public String getIdentifier() {
		return $cglib_read_identifier();
	}

	public void setIdentifier(String identifier) {
		$cglib_write_identifier(identifier);
	}

	public int getCallstack() {
		return $cglib_read_callstack();
	}

	public void setCallstack(int callstack) {
		$cglib_write_callstack(callstack);
	}

	public Blob getData() {
		return $cglib_read_data();
	}

	public void setData(Blob value) {
		$cglib_write_data(value);
	}

	public Teachdata getTeachdata() {
		return $cglib_read_teachdata();
	}

	/**
	 * Changes only this side of the link; the owner's addTeachdataitem and removeTeachdataitems
	 * keep its item set in step as well.
	 */
	public void setTeachdata(Teachdata teachdata) {
		$cglib_write_teachdata(teachdata);
	}

	@Override
	public Teachdataitem reload(DbSession hnSession) {
		// Fetches an instance by this object's id through the given session and returns it, rather
		// than refreshing the fields of this one.
		return (Teachdataitem)hnSession.get(Teachdataitem.class, getId());
	}
	
	@Override
	protected boolean hasRightsTo(DbSession hnSession, Userrole hrUser,
			AuthorizationKind hkKind) {
		
		// Needs a teachdata to be set; the check is passed to Teachdata.hasRightsTo, which in turn
		// asks the report, so an item's rights always equal its report's.
		return getTeachdata().hasRightsTo(hnSession,hrUser,hkKind);
	}
	
	/**
	 * Transient, so after Java serialization every access falls back to the plain fields until a
	 * new callback is installed.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;
	@Override
	public InterceptFieldCallback getInterceptFieldCallback() {
	return interceptFieldCallback;
	}

	public void setInterceptFieldCallback(InterceptFieldCallback cb) {
		interceptFieldCallback = cb;
	}
	
	public String $cglib_read_test() {
		String t = this.test;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		return cb == null ? t : (String)cb.readObject(this, "test", t);
	}

	public void $cglib_write_test(String v) { 
		InterceptFieldCallback cb = getInterceptFieldCallback();
		// writeObject receives both the old and the new value, and whatever it returns is stored
		// rather than v; for example, returning the old value keeps the field as it was.
		this.test = (cb == null ? v : (String)cb.writeObject(this, "test", this.test, v)); 
	}

	public String $cglib_read_identifier() { 
		String id = this.identifier;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		return cb == null?id:(String)cb.readObject(this, "identifier", id); 
	}

	public void $cglib_write_identifier(String v) { 
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.identifier = cb == null?v:(String)cb.writeObject(this, "identifier", this.identifier, v); 
	}

	public Integer $cglib_read_callstack() {
		Integer i = this.callstack;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		// The callback's result replaces the stored value in what is returned, but the field keeps
		// its own value.
		return cb == null ? i : (Integer)cb.readObject(this, "callstack", i);
	}

	public void $cglib_write_callstack(Integer v) { 
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.callstack = (cb == null ? v : (Integer)cb.writeObject(this, "callstack", this.callstack, v)); 
	}

	public String $cglib_read_filename() { 
		String f = this.filename;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		return cb == null ? f : (String)cb.readObject(this, "filename", f); 
	}

	public void $cglib_write_filename(String v) { 
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.filename = (cb == null ? v : (String)cb.writeObject(this, "filename", this.filename, v)); 
	}

	public Blob $cglib_read_data() { 
		Blob b = this.data;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		return cb == null ? b : (Blob)cb.readObject(this, "data", b); 
	}

	public void $cglib_write_data(Blob v) { 
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.data = (cb == null ? v : (Blob)cb.writeObject(this, "data", this.data, v)); 
	}

	public Teachdata $cglib_read_teachdata() {
		Teachdata t = this.teachdata;
		InterceptFieldCallback cb = getInterceptFieldCallback();
		return cb == null ? t : (Teachdata)cb.readObject(this, "teachdata", t);
	}

	public void $cglib_write_teachdata(Teachdata v) { 
		InterceptFieldCallback cb = getInterceptFieldCallback();
		this.teachdata = (cb == null ? v : (Teachdata)cb.writeObject(this, "teachdata", this.teachdata, v)); 
	}

	public String getFilename() {
		return $cglib_read_filename();
	}

	public void setFilename(String filename) {
		$cglib_write_filename(filename);
	}

}

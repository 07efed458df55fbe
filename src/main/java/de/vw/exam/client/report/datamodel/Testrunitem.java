/*
 * Holds one persisted item of a test run: a parent Test, an integer call stack value, and the
 * names and descriptions of a sequence and a parameter set. Every public getter and setter goes
 * through a matching read or write accessor. That accessor hands the access to the
 * InterceptFieldCallback when one is installed and otherwise reads or assigns the field directly.
 * The string getters turn a stored null into an empty string, while getTest and getCallStack pass
 * null through. Access checks are passed to the parent Test, and reload fetches the entity again
 * by id.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Testrunitem extends ReportModelEntity implements Serializable, InterceptFieldEnabled  {
	/**
	 * Fixed id for Java serialization; changing it makes streams written with the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -8802506528394211276L;

	/**
	 * Parent test; hasRightsTo dereferences it without a null check, so it must be set before any
	 * rights check.
	 */
	private Test test;
	
	private Integer callStack;
	private String sequenceName;
	private String sequenceDescription;
	private String parameterSetName;
	private String parameterSetDescription;

	public Test getTest() {
		return $cglib_read_test();
	}
	public void setTest(Test test) {
		$cglib_write_test(test);
	}
	
	public Integer getCallStack() {
		return $cglib_read_callStack();
	}
	public void setCallStack(Integer callStack) {
		$cglib_write_callStack(callStack);
	}
	
	public String getSequenceName() {
		// Null becomes an empty string, so callers need no null check. With a callback installed,
		// the read accessor runs twice, once for the test and once for the returned value, so
		// readObject is consulted twice per call.
		return $cglib_read_sequenceName() == null ? "" : $cglib_read_sequenceName(); 
	}
	public void setSequenceName(String sequenceName) {
		$cglib_write_sequenceName(sequenceName);
	}
	public String getSequenceDescription() {
		return $cglib_read_sequenceDescription() == null ? "" : $cglib_read_sequenceDescription(); 
	}
	public void setSequenceDescription(String sequenceDescription) {
		$cglib_write_sequenceDescription(sequenceDescription);
	}

	public String getParameterSetName() {
		return $cglib_read_parameterSetName() == null ? "" : $cglib_read_parameterSetName();
	}
	public void setParameterSetName(String parameterSetName) {
		$cglib_write_parameterSetName(parameterSetName);
	}
	
	public String getParameterSetDescription() {
		return $cglib_read_parameterSetDescription() == null ? "" : $cglib_read_parameterSetDescription();
	}
	public void setParameterSetDescription(String parameterSetDescription) {
		$cglib_write_parameterSetDescription(parameterSetDescription);
	}

	@Override
	protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
		// Permission on the item is the permission on its parent test for the same user and kind;
		// a null test throws a NullPointerException here.
		return getTest().hasRightsTo(session, user, kind);
	}

	@Override
	public Testrunitem reload(DbSession session) {
		// Looks the entity up in the given session by this class and this object's id, and casts
		// the result back to Testrunitem.
		return (Testrunitem)session.get(Testrunitem.class, getId());
	}
	/**
	 * Transient, so Java serialization skips it: a deserialized instance has no callback, and
	 * every accessor falls back to the plain field until setInterceptFieldCallback is called
	 * again.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;

	

	public InterceptFieldCallback getInterceptFieldCallback() {
		return interceptFieldCallback;
	}
	public void setInterceptFieldCallback(InterceptFieldCallback callback) {
		this.interceptFieldCallback = callback;
	}

	

	public Integer $cglib_read_callStack() {
		// Without a callback the field is returned as is. With one, readObject receives this
		// object, the field name and the current value, and its result is cast to Integer and
		// returned instead.
		return ((getInterceptFieldCallback() != null) ? ((Integer) getInterceptFieldCallback().readObject(this, "callStack", this.callStack)) : this.callStack);
	}

	/**
	 * With a callback, the field is set to whatever writeObject returns for the old and new value;
	 * without one, it is set to the new value.
	 */
	public void $cglib_write_callStack(Integer value) {
		this.callStack = ((getInterceptFieldCallback() != null) ? ((Integer) getInterceptFieldCallback().writeObject(this, "callStack", this.callStack, value)) : value);
	}


	public String $cglib_read_sequenceName() {
		return ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().readObject(this, "sequenceName", this.sequenceName)) : this.sequenceName);
	}
	public void $cglib_write_sequenceName(String value) {
		this.sequenceName = ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().writeObject(this, "sequenceName", this.sequenceName, value)) : value);
	}


	public String $cglib_read_sequenceDescription() {
		return ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().readObject(this, "sequenceDescription", this.sequenceDescription)) : this.sequenceDescription);
	}
	public void $cglib_write_sequenceDescription(String value) {
		this.sequenceDescription = ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().writeObject(this, "sequenceDescription", this.sequenceDescription, value)) : value);
	}


	public String $cglib_read_parameterSetName() {
		return ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().readObject(this, "parameterSetName", this.parameterSetName)) : this.parameterSetName);
	}
	public void $cglib_write_parameterSetName(String value) {
		this.parameterSetName = ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().writeObject(this, "parameterSetName", this.parameterSetName, value)) : value);
	}


	public String $cglib_read_parameterSetDescription() {
		return ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().readObject(this, "parameterSetDescription", this.parameterSetDescription)) : this.parameterSetDescription);
	}
	public void $cglib_write_parameterSetDescription(String value) {
		this.parameterSetDescription = ((getInterceptFieldCallback() != null) ? ((String) getInterceptFieldCallback().writeObject(this, "parameterSetDescription", this.parameterSetDescription, value)) : value);
	}


	public Test $cglib_read_test() {
		return ((getInterceptFieldCallback() != null) ? ((Test) getInterceptFieldCallback().readObject(this, "test", this.test)) : this.test);
	}
	public void $cglib_write_test(Test value) {
		this.test = ((getInterceptFieldCallback() != null) ? ((Test) getInterceptFieldCallback().writeObject(this, "test", this.test, value)) : value);
	}
}

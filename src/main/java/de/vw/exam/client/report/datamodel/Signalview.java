/*
 * Links one Signal to the Signalsystem that displays it, with an enable flag that is a Boolean and
 * so may also be null. The permission check goes to the owning Signalsystem, and from there on to
 * its Measureview. Field access goes through the $cglib_read_/$cglib_write_ pairs, which pass
 * values through the InterceptFieldCallback when one is set and use the fields directly otherwise.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Signalview extends ReportModelEntity implements Serializable, InterceptFieldEnabled {

	private static final long serialVersionUID = -3899301437107608674L;

	private Boolean enable;
	private Signalsystem signalsystem;
	private Signal signal;


	public Signalview() {
	}


	public Boolean getEnable() {
		return $cglib_read_enable();
	}

	public void setEnable(Boolean enable) {
		$cglib_write_enable(enable);
	}

	public Signalsystem getSignalsystem() {
		return $cglib_read_signalsystem();
	}

	public void setSignalsystem(Signalsystem signalsystem) {
		// Signalsystem.addSignalview and removeSignalview call this to keep the back-reference in
		// step with their set.
		$cglib_write_signalsystem(signalsystem);
	}

	public Signal getSignal() {
		return $cglib_read_signal();
	}

	public void setSignal(Signal signal) {
		$cglib_write_signal(signal);
	}
	

	@Override
	public Signalview reload(final DbSession session) {
		// Loads a fresh copy of this row by its id from the given session.
		return (Signalview) session.get(Signalview.class, getId());
	}

	@Override
	protected boolean hasRightsTo(final DbSession session, final Userrole user, final AuthorizationKind kind) {
        // Unlike the other entities, there is no null check here: a view with no Signalsystem, for
        // example one just removed from its system, throws a NullPointerException rather than
        // allowing access.
        return getSignalsystem().hasRightsTo(session, user, kind);
	}
	
    /**
     * Being transient, the callback is not serialized, so a deserialized instance reads and writes
     * its fields directly until a callback is set again.
     */
    private transient InterceptFieldCallback interceptFieldCallback; 
	@Override
    public InterceptFieldCallback getInterceptFieldCallback() 
    { 
        return interceptFieldCallback; 
    } 
 
 
    public void setInterceptFieldCallback(InterceptFieldCallback callback) 
    { 
        interceptFieldCallback = callback ; 
    } 
 
    public Boolean $cglib_read_enable() { 
        Boolean value = this.enable; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Boolean ) this.getInterceptFieldCallback().readObject(this,"enable",value); 
    } 
 
    public void $cglib_write_enable(Boolean value){ 
        this.enable = ( this.getInterceptFieldCallback() == null) ? value : ( Boolean ) this.getInterceptFieldCallback().writeObject(this,"enable", this.enable, value); 
    } 
 
    public Signalsystem $cglib_read_signalsystem() { 
        Signalsystem value = this.signalsystem; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Signalsystem ) this.getInterceptFieldCallback().readObject(this,"signalsystem",value); 
    } 
 
    public void $cglib_write_signalsystem(Signalsystem value){ 
        this.signalsystem = ( this.getInterceptFieldCallback() == null) ? value : ( Signalsystem ) this.getInterceptFieldCallback().writeObject(this,"signalsystem", this.signalsystem, value); 
    } 
 
    public Signal $cglib_read_signal() { 
        Signal value = this.signal; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Signal ) this.getInterceptFieldCallback().readObject(this,"signal",value); 
    } 
 
    public void $cglib_write_signal(Signal value){ 
        this.signal = ( this.getInterceptFieldCallback() == null) ? value : ( Signal ) this.getInterceptFieldCallback().writeObject(this,"signal", this.signal, value); 
    } 
}

/*
 * Describes one signal system of a Measureview: a system name, an optional value range given by
 * rangeMin and rangeMax, and the set of Signalviews shown in it. addSignalview and
 * removeSignalview update the set and each view's back-reference together, and only in memory. As
 * in the other entities, every field access goes through a $cglib_read_/$cglib_write_ pair that
 * routes the value through the InterceptFieldCallback when one is set. Access checks defer to the
 * owning Measureview.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Signalsystem extends ReportModelEntity implements Serializable, InterceptFieldEnabled {
	private static final long serialVersionUID = -3899301637105608674L;
	private String system;
	private Double rangeMin;
	private Double rangeMax;
	private Measureview measureview;

	private Set<Signalview> signalviews;

	public Signalsystem() {
		// Starting with an empty set lets addSignalview work on a new instance without a null
		// check. Capacity 0 keeps the set small until the first view is added.
		$cglib_write_signalviews(new HashSet<Signalview>(0));
	}

	public Measureview getMeasureview() {
		return $cglib_read_measureview();
	}

	public void setMeasureview(Measureview measureview) {
		$cglib_write_measureview(measureview);
	}

	/**
	 * Add a signalview. (For the construction on client side only. Only the client
	 * side view is updated, not the database!!!)
	 * 
	 * @param signalview The signalview to add.
	 */
	public void addSignalview(Signalview signalview) {
		// Both sides must change together: the view joins this set and points back at this system,
		// so Signalview.hasRightsTo can reach this system. Adding the same view twice leaves one
		// entry if it is equal to the first, because the set is a HashSet when built by the
		// constructor.
		getSignalviews().add(signalview);
		signalview.setSignalsystem(this);
	}

	/**
	 * Remove a signalview. (For the construction on client side only. Only the
	 * client side view is updated, not the database!!!)
	 * 
	 * @param signalview The signalview to remove.
	 */
	public void removeSignalview(Signalview signalview) {
		getSignalviews().remove(signalview);
		// Clearing the back-reference leaves the removed view with no system, so calling
		// hasRightsTo on that view would throw a NullPointerException.
		signalview.setSignalsystem(null);
	}

	public String getSystem() {
		return $cglib_read_system();
	}

	public void setSystem(String system) {
		$cglib_write_system(system);
	}

	public Double getRangeMin() {
		return $cglib_read_rangeMin();
	}

	public void setRangeMin(Double rangeMin) {
		$cglib_write_rangeMin(rangeMin);
	}

	public Double getRangeMax() {
		return $cglib_read_rangeMax();
	}

	public void setRangeMax(Double rangeMax) {
		$cglib_write_rangeMax(rangeMax);
	}

	public Set<Signalview> getSignalviews() {
		return $cglib_read_signalviews();
	}

	public void setSignalviews(Set<Signalview> signalviews) {
		// Replaces the whole set without touching the views' back-references, so callers that use
		// it must keep each Signalview's signalsystem consistent themselves.
		$cglib_write_signalviews(signalviews);
	}

	@Override
	public Signalsystem reload(final DbSession session) {
		// Loads a fresh copy of this row by its id from the given session.
		return (Signalsystem) session.get(Signalsystem.class, getId());
	}

	@Override
	protected boolean hasRightsTo(final DbSession session, final Userrole user, final AuthorizationKind kind) {
		// A system with no Measureview is allowed for every user and kind.
		if (getMeasureview() != null)
			return getMeasureview().hasRightsTo(session, user, kind);
		return true;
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
 
    public String $cglib_read_system() { 
        String value = this.system; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( String ) this.getInterceptFieldCallback().readObject(this,"system",value); 
    } 
 
    public void $cglib_write_system(String value){ 
        this.system = ( this.getInterceptFieldCallback() == null) ? value : ( String ) this.getInterceptFieldCallback().writeObject(this,"system", this.system, value); 
    } 
 
    public Double $cglib_read_rangeMin() { 
        Double value = this.rangeMin; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Double ) this.getInterceptFieldCallback().readObject(this,"rangeMin",value); 
    } 
 
    public void $cglib_write_rangeMin(Double value){ 
        this.rangeMin = ( this.getInterceptFieldCallback() == null) ? value : ( Double ) this.getInterceptFieldCallback().writeObject(this,"rangeMin", this.rangeMin, value); 
    } 
 
    public Double $cglib_read_rangeMax() { 
        Double value = this.rangeMax; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Double ) this.getInterceptFieldCallback().readObject(this,"rangeMax",value); 
    } 
 
    public void $cglib_write_rangeMax(Double value){ 
        this.rangeMax = ( this.getInterceptFieldCallback() == null) ? value : ( Double ) this.getInterceptFieldCallback().writeObject(this,"rangeMax", this.rangeMax, value); 
    } 
 
    public Measureview $cglib_read_measureview() { 
        Measureview value = this.measureview; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Measureview ) this.getInterceptFieldCallback().readObject(this,"measureview",value); 
    } 
 
    public void $cglib_write_measureview(Measureview value){ 
        this.measureview = ( this.getInterceptFieldCallback() == null) ? value : ( Measureview ) this.getInterceptFieldCallback().writeObject(this,"measureview", this.measureview, value); 
    } 
 
    public Set<Signalview> $cglib_read_signalviews() { 
        Set<Signalview> value = this.signalviews;
        // The cast is unchecked, so a callback returning another collection type fails only where
        // elements are used.
        return ( this.getInterceptFieldCallback() == null) ? value : ( Set<Signalview> ) this.getInterceptFieldCallback().readObject(this,"signalviews",value); 
    } 
 
    public void $cglib_write_signalviews(Set<Signalview> value){ 
         this.signalviews = ( this.getInterceptFieldCallback() == null) ? value : ( Set<Signalview> ) this.getInterceptFieldCallback().writeObject(this,"signalviews", this.signalviews, value); 
    } 
}

/*
 * Stores the cursor settings of a measureview trace: Boolean states and X/Y positions for a main
 * cursor and a trace cursor, a free-mode flag, and links to the owning Measureview and to two
 * Signalview objects. Each public getter and setter passes through a read or write accessor. That
 * accessor defers to the InterceptFieldCallback when one is installed and otherwise touches the
 * field directly. All values are boxed types that can be null, and the getters return them
 * unchanged with no defaults. Access checks go to the owning measureview, and reload fetches the
 * entity again by id.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * Cursor positions and flags of a trace of a measureview.
 * 
 */
public class Tracecursor extends ReportModelEntity implements Serializable, InterceptFieldEnabled  {
	/**
	 * Fixed serialization id; it must stay the same for previously serialized cursors to load.
	 */
	private static final long serialVersionUID = -6068075433629279825L;

	
	/**
	 * Boolean wrapper: unboxing a null result of getMainCursorState into a boolean throws a
	 * NullPointerException, so callers must handle the unset case; the same holds for the other
	 * Boolean fields.
	 */
	private Boolean mainCursorState;
	
	/**
	 * Boxed coordinate that may be null; getMainCursorX returns it without substituting a default.
	 */
	private Double mainCursorX;
	
	private Double mainCursorY;
	
	private Boolean traceCursorState;
	
	private Double traceCursorX;
	
	private Double traceCursorY;
	
	private Boolean freeMode;
	
	/**
	 * Owner of this cursor setting; when null, hasRightsTo grants every access kind instead of
	 * delegating.
	 */
	private Measureview measureview;
	/**
	 * The two signal views are only stored and returned here; neither the access check nor reload
	 * consults them.
	 */
	private Signalview tracesignal;
	private Signalview mainsignal;
	
	public Boolean getFreeMode() {
		return $cglib_read_freeMode();
	}
	
	public void setFreeMode(Boolean freeMode) {
		$cglib_write_freeMode(freeMode);
	}
	
	public Boolean getMainCursorState() {
		return $cglib_read_mainCursorState();
	}
	
	public void setMainCursorState(Boolean mainCursorState) {
		$cglib_write_mainCursorState(mainCursorState);
	}
	
	public Double getMainCursorX() {
		return $cglib_read_mainCursorX();
	}
	
	public void setMainCursorX(Double mainCursorX) {
		$cglib_write_mainCursorX(mainCursorX);
	}
	
	public Double getMainCursorY() {
		return $cglib_read_mainCursorY();
	}
	
	public void setMainCursorY(Double mainCursorY) {
		$cglib_write_mainCursorY(mainCursorY);
	}
	
	public Boolean getTraceCursorState() {
		return $cglib_read_traceCursorState();
	}
	
	public void setTraceCursorState(Boolean traceCursorState) {
		$cglib_write_traceCursorState(traceCursorState);
	}
	
	public Double getTraceCursorX() {
		return $cglib_read_traceCursorX();
	}
	
	public void setTraceCursorX(Double traceCursorX) {
		$cglib_write_traceCursorX(traceCursorX);
	}
	
	public Double getTraceCursorY() {
		return $cglib_read_traceCursorY();
	}
	
	public void setTraceCursorY(Double traceCursorY) {
		$cglib_write_traceCursorY(traceCursorY);
	}
	
	/**
	 * Reference to measureview that contains the tracecursor setting, or null if
	 * it does not belong to a measureview.
	 */
	public Measureview getMeasureview()
	{
		return $cglib_read_measureview();
	}

	/**
	 * see getMeasureview
	 */
	public void setMeasureview(Measureview measureview)
	{
		$cglib_write_measureview(measureview);
	}
	
	public Signalview getTracesignal() {
		return $cglib_read_tracesignal();
	}
	
	public void setTracesignal(Signalview tracesignal) {
		$cglib_write_tracesignal(tracesignal);
	}
	
	public Signalview getMainsignal() {
		return $cglib_read_mainsignal();
	}

	public void setMainsignal(Signalview mainsignal) {
		$cglib_write_mainsignal(mainsignal);
	}

	@Override
	protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
		// A cursor not attached to a measureview has no owner to ask, so every user gets every
		// kind of access. Otherwise the measureview's answer for the same user and kind is
		// returned, and getMeasureview is read twice, going through the callback each time when
		// one is installed.
		if(getMeasureview() == null) return true;
		return getMeasureview().hasRightsTo(session, user, kind);
	}

	@Override
	public Tracecursor reload(DbSession session) {
		// Fetches the entity from the given session by this class and id, and casts it back to
		// Tracecursor.
		return (Tracecursor)session.get(Tracecursor.class, getId());
	}
	/**
	 * Transient, so it is not serialized: after deserialization every accessor reads and writes
	 * its field directly until setInterceptFieldCallback installs a callback again.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;

	
	public InterceptFieldCallback getInterceptFieldCallback() {
		return interceptFieldCallback;
	}
	public void setInterceptFieldCallback(InterceptFieldCallback callback) {
		this.interceptFieldCallback = callback;
	}

	public Boolean $cglib_read_mainCursorState() {
		// With a callback installed, the callback decides the returned value from this object, the
		// field name and the stored value; without one, the stored value is returned directly.
		return ((getInterceptFieldCallback() != null) ? ((Boolean) getInterceptFieldCallback().readObject(this, "mainCursorState", this.mainCursorState)) : this.mainCursorState);
	}
	public void $cglib_write_mainCursorState(Boolean value) {
		// The assignment takes the callback's result rather than the argument, so a callback can
		// keep the old value or replace the new one. The old value is read from the field before
		// the assignment and passed along.
		this.mainCursorState = ((getInterceptFieldCallback() != null) ? ((Boolean) getInterceptFieldCallback().writeObject(this, "mainCursorState", this.mainCursorState, value)) : value);
	}
	public Double $cglib_read_mainCursorX() {
		return ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().readObject(this, "mainCursorX", this.mainCursorX)) : this.mainCursorX);
	}
	public void $cglib_write_mainCursorX(Double value) {
		this.mainCursorX = ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().writeObject(this, "mainCursorX", this.mainCursorX, value)) : value);
	}
	public Double $cglib_read_mainCursorY() {
		return ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().readObject(this, "mainCursorY", this.mainCursorY)) : this.mainCursorY);
	}
	public void $cglib_write_mainCursorY(Double value) {
		this.mainCursorY = ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().writeObject(this, "mainCursorY", this.mainCursorY, value)) : value);
	}
	public Boolean $cglib_read_traceCursorState() {
		return ((getInterceptFieldCallback() != null) ? ((Boolean) getInterceptFieldCallback().readObject(this, "traceCursorState", this.traceCursorState)) : this.traceCursorState);
	}
	public void $cglib_write_traceCursorState(Boolean value) {
		this.traceCursorState = ((getInterceptFieldCallback() != null) ? ((Boolean) getInterceptFieldCallback().writeObject(this, "traceCursorState", this.traceCursorState, value)) : value);
	}
	public Double $cglib_read_traceCursorX() {
		return ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().readObject(this, "traceCursorX", this.traceCursorX)) : this.traceCursorX);
	}
	public void $cglib_write_traceCursorX(Double value) {
		this.traceCursorX = ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().writeObject(this, "traceCursorX", this.traceCursorX, value)) : value);
	}
	public Double $cglib_read_traceCursorY() {
		return ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().readObject(this, "traceCursorY", this.traceCursorY)) : this.traceCursorY);
	}
	public void $cglib_write_traceCursorY(Double value) {
		this.traceCursorY = ((getInterceptFieldCallback() != null) ? ((Double) getInterceptFieldCallback().writeObject(this, "traceCursorY", this.traceCursorY, value)) : value);
	}
	public Boolean $cglib_read_freeMode() {
		return ((getInterceptFieldCallback() != null) ? ((Boolean) getInterceptFieldCallback().readObject(this, "freeMode", this.freeMode)) : this.freeMode);
	}
	public void $cglib_write_freeMode(Boolean value) {
		this.freeMode = ((getInterceptFieldCallback() != null) ? ((Boolean) getInterceptFieldCallback().writeObject(this, "freeMode", this.freeMode, value)) : value);
	}


	public Measureview $cglib_read_measureview() {
		return ((getInterceptFieldCallback() != null) ? ((Measureview) getInterceptFieldCallback().readObject(this, "measureview", this.measureview)) : this.measureview);
	}
	public void $cglib_write_measureview(Measureview value) {
		this.measureview = ((getInterceptFieldCallback() != null) ? ((Measureview) getInterceptFieldCallback().writeObject(this, "measureview", this.measureview, value)) : value);
	}

	public Signalview $cglib_read_tracesignal() {
		return ((getInterceptFieldCallback() != null) ? ((Signalview) getInterceptFieldCallback().readObject(this, "tracesignal", this.tracesignal)) : this.tracesignal);
	}
	public void $cglib_write_tracesignal(Signalview value) {
		this.tracesignal = ((getInterceptFieldCallback() != null) ? ((Signalview) getInterceptFieldCallback().writeObject(this, "tracesignal", this.tracesignal, value)) : value);
	}
	public Signalview $cglib_read_mainsignal() {
		return ((getInterceptFieldCallback() != null) ? ((Signalview) getInterceptFieldCallback().readObject(this, "mainsignal", this.mainsignal)) : this.mainsignal);
	}
	public void $cglib_write_mainsignal(Signalview value) {
		this.mainsignal = ((getInterceptFieldCallback() != null) ? ((Signalview) getInterceptFieldCallback().writeObject(this, "mainsignal", this.mainsignal, value)) : value);
	}

}

/*
 * Holds one named, time-stamped set of measurement data that owns a set of Signal and a set of
 * Measureview objects and may belong to a Report or a Test. The add and remove methods keep both
 * ends of each link in step by also setting or clearing the child's back reference. Access checks
 * are passed to the owning Report first, then to the Test.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Measuredata extends ReportModelEntity implements Serializable {

    /**
     * serialVersionUID for Serializable.
     */
    private static final long serialVersionUID = -6068075439629279825L;

    private String name;
    private String description;
    private Long timeLongValue;

    private Test test;
    private Report report;
    private Set<Signal> signals;
    private Set<Measureview> measureviews;

    /**
     * Both sets start empty, so addSignal and addMeasureview work on a new instance without a null
     * check.
     */
    public Measuredata() {
        signals = new HashSet<Signal>(0);
        measureviews = new HashSet<Measureview>(0);
    }

    public void addSignal(Signal s) {
        signals.add(s);
        // Setting the back reference makes the signal and this object point at each other, and
        // removeSignal clears it again.
        s.setMeasuredata(this);
    }

    public void removeSignal(Signal s) {
        signals.remove(s);
        s.setMeasuredata(null);
    }

    /**
     * Returns the measureviews
     */
    public Set<Measureview> getMeasureviews() {
        return measureviews;
    }

    /**
     * Sets the measureviews
     */
    public void setMeasureviews(Set<Measureview> measureviews) {
        this.measureviews = measureviews;
    }

    public void addMeasureview(Measureview v) {
        measureviews.add(v);
        v.setMeasuredata(this);
    }

    public void removeMeasureview(Measureview v) {
        measureviews.remove(v);
        v.setMeasuredata(null);
    }

    /**
     * Returns the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the description, or an empty string if none is set
     */
    public String getDescription() {
        if (description == null) return "";
        return description;
    }

    /**
     * Sets the description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the signals
     */
    public Set<Signal> getSignals() {
        return signals;
    }

    /**
     * Sets the signals
     */
    public void setSignals(Set<Signal> signals) {
        this.signals = signals;
    }

    /**
     * Returns the test
     */
    public Test getTest() {
        return test;
    }

    /**
     * Sets the test
     */
    public void setTest(Test test) {
        this.test = test;
    }

    /**
     * Returns the report
     */
    public Report getReport() {
        return report;
    }

    /**
     * Sets the report
     */
    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * Returns the time, or the epoch if no time is set.
     */
    public Date getTime() {
        // A missing time reads as the epoch, new Date(0), rather than null.
        if (getTimeLongValue() == null) { return new Date(0); }
        return new Date(getTimeLongValue().longValue());
    }

    /**
     * @see #getTime()
     */
    public void setTime(Date time) {
        // time must not be null, since getTime() is called on it; the millisecond value is
        // autoboxed to Long.
        setTimeLongValue(time.getTime());
    }

    public Long getTimeLongValue() {
        return timeLongValue;
    }

    public void setTimeLongValue(Long timeLongValue) {
        this.timeLongValue = timeLongValue;
    }

    public Measuredata reload(DbSession session) {
        // Fetches this object again by its id through the session and casts the result.
        return (Measuredata) session.get(Measuredata.class, getId());
    }

    protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
        // Rights come from the report when one is set, even if a test is also set. The test is
        // asked only when there is no report, and with neither set the check passes.
        if (getReport() != null) {
            return getReport().hasRightsTo(session, user, kind);
        } else if (getTest() != null) {
            return getTest().hasRightsTo(session, user, kind);
        } else {
            return true;
        }
    }
}

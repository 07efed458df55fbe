/*
 * Entity describing how a measurement is displayed, with display flags, an optional tracecursor
 * and a set of signal systems. It hangs under a measuredata or a measurement, and its access
 * checks go to whichever of the two is set, measuredata first. The add and remove helpers keep the
 * systems set and each system's back-reference to this view in step.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Measureview extends ReportModelEntity implements Serializable {

   private static final long serialVersionUID = -6068075439625279825L;
   private String name;
   /**
    * Display flags are Boolean wrappers and are null until set; unboxing a null one to boolean
    * throws NullPointerException.
    */
   private Boolean showInReport;
   private Boolean showMultipleSystems;
   private Boolean showLegend;
   private Boolean showSignalsSeparate;
   private Measuredata measuredata;
   private Measurement measurement;
   private Tracecursor tracecursor;
   private Set<Signalsystem> systems; // bidirectional

   /**
    * Creates an empty Measureview
    */
   public Measureview() {
      // Starts empty so addSignalsystem and removeSignalsystem work on a new instance.
      this.systems = new HashSet<Signalsystem>(0);
   }

   /**
    * adds signalsystem to Measureview and sets {@link Measureview }in signal
    * system
    * 
    * @param signalsystem
    */
   public void addSignalsystem(Signalsystem signalsystem) {
      // Adding a system already in the set leaves the set unchanged but still points the system at
      // this view.
      this.systems.add(signalsystem);
      signalsystem.setMeasureview(this);
   }

   /**
    * removes signalssystem from Measureview and sets {@link Measureview} in
    * signal system to null
    * 
    * @param signalsystem
    */
   public void removeSignalsystem(Signalsystem signalsystem) {
      this.systems.remove(signalsystem);
      // The back-reference is cleared even when the system was not in the set.
      signalsystem.setMeasureview(null);
   }

   public Boolean getShowMultipleSystems() {
      return this.showMultipleSystems;
   }

   public void setShowMultipleSystems(Boolean showMultipleSystems) {
      this.showMultipleSystems = showMultipleSystems;
   }

   public Boolean getShowLegend() {
      return this.showLegend;
   }

   public void setShowLegend(Boolean showLegend) {
      this.showLegend = showLegend;
   }

   public Boolean getShowSignalsSeparate() {
      return this.showSignalsSeparate;
   }

   public void setShowSignalsSeparate(Boolean showSignalsSeparate) {
      this.showSignalsSeparate = showSignalsSeparate;
   }

    public Tracecursor getTracecursor() {
    return this.tracecursor;
    }

    public void setTracecursor(Tracecursor tracecursor) {
    this.tracecursor = tracecursor;
    }

   public String getName() {
      // A missing name reads as an empty string, so callers need not check for null.
      if (this.name == null) {
         return "";
      }
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Set<Signalsystem> getSignalsystems() {
      // Returns the live set; adding through it bypasses the back-reference that addSignalsystem
      // sets.
      return this.systems;
   }

   public void setSignalsystems(Set<Signalsystem> sys) {
      this.systems = sys;
   }

   public Measuredata getMeasuredata() {
      return this.measuredata;
   }

   public void setMeasuredata(Measuredata measuredata) {
      this.measuredata = measuredata;
   }

   public Measurement getMeasurement() {
      return this.measurement;
   }

   public void setMeasurement(Measurement measurement) {
      this.measurement = measurement;
   }

   /**
    * @see de.vw.exam.client.report.datamodel.model.ReportModelEntity#reload(de.vw.exam.client.utilities.hibernate.DbSession)
    */
   @Override
   public Measureview reload(DbSession session) {
      // Looks the view up again by its id through the given session and casts the result.
      return (Measureview) session.get(Measureview.class, getId());
   }

   public Boolean getShowInReport() {
      return this.showInReport;
   }

   public void setShowInReport(Boolean showInReport) {
      this.showInReport = showInReport;
   }

   @Override
   protected boolean hasRightsTo(DbSession session, Userrole user,
         AuthorizationKind kind) {
      // Measuredata is checked before the measurement, so a view with both follows the
      // measuredata's rights; with neither, access is granted.
      if (getMeasuredata() != null) {
         return getMeasuredata().hasRightsTo(session, user, kind);
      }
      else if (getMeasurement() != null) {
         return getMeasurement().hasRightsTo(session, user, kind);
      }
      return true;

   }
}

/*
 * Entity for one measurement that belongs to a report or a test and owns three child sets:
 * signals, metadata and views. The add and remove helpers for signals and metadata update the set
 * and the child's back-reference together, so both sides stay in step; the views set has only a
 * plain setter. The stored string type and millisecond time are read back through typed getters
 * that fall back to defaults. Access checks are passed up to the owning report or test.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.enumeration.MeasurementType;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Measurement extends ReportModelEntity implements Serializable {

   private static final long serialVersionUID = -5492156188729024067L;
   private String name;
   private String type;
   private String description;
   /**
    * Time is held as epoch milliseconds; getTime and setTime convert it to and from Date.
    */
   private Long timeLongValue;
   private Blob data;
   private Test test;
   private Report report;
   private Set<Signal> signals; // bidirectional
   private Set<Measureview> measureviews; // bidirectional
   private Set<Metadata> metadatas; // bidirectional

   /**
    * Create empty Measurement
    */
   public Measurement() {
      // Sets start empty rather than null so the add and remove helpers work on a new instance;
      // passing null to a set setter later brings that risk back.
      this.signals = new HashSet<Signal>(0);
      this.measureviews = new HashSet<Measureview>(0);
      this.metadatas = new HashSet<Metadata>(0);
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Add metadata to measurement
    * 
    * @param metadata
    */
   public void addMetadata(Metadata metadata) {
      // The set is updated first, then the child is pointed back at this measurement; adding a
      // metadata already in the set leaves the set unchanged but still resets its back-reference.
      this.metadatas.add(metadata);
      metadata.setMeasurement(this);

   }

   /**
    * Delete metadata from measurement
    * 
    * @param metadata
    */
   public void removeMetadata(Metadata metadata) {
      this.metadatas.remove(metadata);
      // The back-reference is cleared even when the metadata was not in the set.
      metadata.setMeasurement(null);
   }

   /**
    * @return the description, or an empty string if none is set
    */
   public String getDescription() {
      if (this.description == null) {
         return "";
      }
      return this.description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getType() {
      return this.type;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * @return the type as {@link MeasurementType}, or UNKNOWN if it cannot be
    *         resolved
    */
   public MeasurementType getMeasurementType() {
      final String meaType = getType();
      try {
         // valueOf throws NullPointerException for a null type and IllegalArgumentException for a
         // name with no matching constant, such as "foo"; both cases yield UNKNOWN instead of
         // reaching the caller.
         return MeasurementType.valueOf(meaType);
      } catch (NullPointerException | IllegalArgumentException e) {
         return MeasurementType.UNKNOWN;
      }
   }

   public void setMeasurementType(MeasurementType measurementType) {
      // Stores the constant's name, so getMeasurementType reads the same constant back; a null
      // argument throws NullPointerException.
      setType(measurementType.name());
}

   public Blob getData() {
      return this.data;
   }

   public void setData(Blob data) {
      this.data = data;
   }

   public Set<Signal> getSignals() {
      // Returns the live set, so adding through it skips the back-reference that addSignal sets.
      return this.signals;
   }

   public void setSignals(Set<Signal> signals) {
      this.signals = signals;
   }

   public void addSignal(Signal signal) {
      this.signals.add(signal);
      signal.setMeasurement(this);
   }

   public void removeSignal(Signal signal) {
      this.signals.remove(signal);
      signal.setMeasurement(null);
   }

   public Set<Metadata> getMetadatas() {
      return this.metadatas;
   }

   public void setMetadatas(Set<Metadata> metadatas) {
      this.metadatas = metadatas;
   }

   public Set<Measureview> getMeasureviews() {
      // Views have no add or remove helpers here, so changing this set does not touch a view's own
      // measurement field.
      return this.measureviews;
   }

   public void setMeasureviews(Set<Measureview> measureviews) {
      this.measureviews = measureviews;
   }

   public Test getTest() {
      return this.test;
   }

   public void setTest(Test test) {
      this.test = test;
   }

   public Report getReport() {
      return this.report;
   }

   public void setReport(Report report) {
      this.report = report;
   }

   /**
    * @return the time, or the epoch if none is set
    */
   public Date getTime() {
      if (getTimeLongValue() == null) {
         // An unset time reads as the epoch, so callers cannot tell an unset time from one stored
         // as 0.
         return new Date(0);
      }
      return new Date(getTimeLongValue());
   }

   public void setTime(Date time) {
      // A null date throws NullPointerException here.
      setTimeLongValue(time.getTime());
   }

   public Long getTimeLongValue() {
      return this.timeLongValue;
   }

   public void setTimeLongValue(Long timeLongValue) {
      this.timeLongValue = timeLongValue;
   }

   /**
    * @see de.vw.exam.client.report.datamodel.model.ReportModelEntity#reload(de.vw.exam.client.utilities.hibernate.DbSession)
    */
   @Override
   public Measurement reload(DbSession session) {
      // Looks the entity up again by its id through the given session and casts the result.
      return (Measurement) session.get(Measurement.class, getId());
   }

   @Override
   protected boolean hasRightsTo(DbSession session, Userrole user,
         AuthorizationKind kind) {

      // The report is checked before the test, so a measurement with both follows the report's
      // rights; with neither owner, access is granted.
      if (getReport() != null) {
         return getReport().hasRightsTo(session, user, kind);
      } else if (getTest() != null) {
         return getTest().hasRightsTo(session, user, kind);
      }
      return true;
   }

}

package de.vw.exam.client.report.datamodel;

/**
 * Root-Class for {@link Measureview}, holding the {@link Measureview} as a
 * field.
 */
public class MeasureviewRoot {
   /**
    * The view is set only in the constructor; no setter exists.
    */
   private Measureview view;

   public MeasureviewRoot(Measureview view) {
      this.view = view;
   }

   public Measureview getMeasureview() {
      return this.view;
   }

}

package de.vw.exam.client.report.datamodel;

/**
 * Interface for some datamodel objects, which stores the final state data.
 * 
 */
public interface IState {

    /**
     * Marks an analysed object. Compare with equals, because state is a boxed Integer.
     */
    public final static Integer STATE_ANALYSED = Integer.valueOf(1);

    /**
     * Returns true if the test case was analysed.
     */
    boolean isAnalysed();

    /**
     * @see #isAnalysed()
     */
    void setAnalysed(boolean analysed);
}

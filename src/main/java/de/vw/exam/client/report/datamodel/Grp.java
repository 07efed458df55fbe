package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Hibernate;

/**
 * Grp is a group of tests.<br>
 * It's possible to have a tree structure of a Grp.<br>
 * A Grp belongs to a Report.
 * 
 */

public class Grp extends ReportModelEntity implements Serializable, IState {

    /**
     * serialVersionUID for Serializable.
     */
    private static final long serialVersionUID = 557954974982436184L;
    private String name;
    private String description;
    private Long timeLongValue;
    private String executionTime;
    private ValuationEnum valuation;
    private ValuationEnum initialValuation;
    private Integer state;
    private Integer serialize;

    private Report report;
    private Grp parent;
    private List<Grp> children;
    private List<Test> tests;

    public Grp() {
        children = new ArrayList<Grp>(0);
        tests = new ArrayList<Test>(0);
    }

    /**
     * Sets both sides of the association, so the test points back to this group.
     */
    public void addTest(Test test) {
        tests.add(test);
        test.setGrp(this);
    }

    /**
     * Also clears the test's back reference to this group.
     */
    public void removeTest(Test test) {
        tests.remove(test);
        test.setGrp(null);
    }

    /**
     * Sets both sides of the association, so the child points back to this group.
     */
    public void addChild(Grp child) {
        children.add(child);
        child.setParent(this);
    }

    public void removeChild(Grp child) {
        children.remove(child);
        child.setParent(null);
    }

    /**
     * Returns the parent {@link Report} of this group
     */
    public Report getReport() {
        return report;
    }

    /**
     * Sets the parent {@link Report} of this group
     */
    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * Returns the name
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name
     * @param name The name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the description, or an empty string if none is set
     * @return String
     */
    public String getDescription() {
        if (description == null) return "";
        return description;
    }

    /**
     * Sets the description
     * @param description The description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the time, or the epoch if no time is set.
     */
    public Date getTime() {
        if (getTimeLongValue() == null) { return new Date(0); }
        return new Date(getTimeLongValue().longValue());
    }

    /**
     * @see #getTime()
     */
    public void setTime(Date time) {
        // time must not be null; it is stored as milliseconds.
        setTimeLongValue(time.getTime());
    }

    /**
     * Returns the executionTime
     */
    public String getExecutionTime() {
        return executionTime;
    }

    /**
     * Sets the executionTime
     */
    public void setExecutionTime(String executionTime) {
        this.executionTime = executionTime;
    }

    /**
     * Returns the valuation
     * @return ValuationEnum
     */
    public ValuationEnum getValuation() {
        return valuation;
    }

    /**
     * Sets the valuation
     * @param valuation The valuation to set
     */
    public void setValuation(ValuationEnum valuation) {
        this.valuation = valuation;
    }

    /**
     * Returns the initial valuation.
     */
    public ValuationEnum getInitialValuation() {
        return initialValuation;
    }

    /**
     * Sets the initial valuation
     */
    public void setInitialValuation(ValuationEnum initialValuation) {
        this.initialValuation = initialValuation;
    }

    /**
     * Returns the state
     * @return Integer
     */
    public Integer getState() {
        return state;
    }

    /**
     * Sets the state
     * @param state The state to set
     */
    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * @see IState#isAnalysed()
     */
    public boolean isAnalysed() {
        return STATE_ANALYSED.equals(getState());
    }

    /**
     * @see IState#setAnalysed(boolean)
     */
    public void setAnalysed(boolean analysed) {
        // Clearing stores null, not zero; isAnalysed then returns false.
        setState(analysed ? STATE_ANALYSED : null);
    }

    /**
     * @return Returns the parent of this group or <code>null</code> if it 
     * is a top level element.
     */
    public Grp getParent() {
        // Forces a lazily loaded parent to be fetched before it is returned.
        Hibernate.initialize(parent);
        return parent;
    }

    /**
     * Sets the parent of this group
     */
    public void setParent(Grp parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, so changes affect this group directly. addChild also sets the parent.
     */
    public List<Grp> getChildren() {
        return children;
    }

    public void setChildren(List<Grp> children) {
        this.children = children;
    }

    public List<Test> getTests() {
        return tests;
    }

    public void setTests(List<Test> tests) {
        this.tests = tests;
    }

    public Long getTimeLongValue() {
        return timeLongValue;
    }

    public void setTimeLongValue(Long timeLongValue) {
        this.timeLongValue = timeLongValue;
    }

    public Integer getSerialize() {
        return serialize;
    }

    public void setSerialize(Integer serialize) {
        this.serialize = serialize;
    }

    /**
     * Merges child groups and tests into one list ordered by serialize. Each source list is
     * assumed to be in that order already. On equal serialize the test comes first. Example:
     * groups 1,4 and tests 2,3 give g1, t2, t3, g4.
     */
    public List<ReportModelEntity> getChildrenInOrder() {
        List<ReportModelEntity> result = new ArrayList<ReportModelEntity>();
        // Works on copies, because entries are removed while merging and the mapped lists must
        // stay unchanged.
        List<Grp> groups = new ArrayList<Grp>(getChildren());
        List<Test> tests = new ArrayList<Test>(getTests());
        Test t = null;
        Grp g = null;
        // Each pass adds exactly one entry, so the loop runs once per element of both lists.
        int end = groups.size() + tests.size();
        for (int i = 0; i < end; i++) {
            if (t == null && tests.size() != 0) {
                t = tests.remove(0);
            }
            if (g == null && groups.size() != 0) {
                g = groups.remove(0);
            }
            if (g == null && t != null) {
                result.add(t);
                t = null;
            } else if (g != null && t == null) {
                result.add(g);
                g = null;
            } else if (g != null && t != null && g.getSerialize() < t.getSerialize()) {
                result.add(g);
                g = null;
            } else {
                result.add(t);
                t = null;
            }
        }
        return result;
    }

    /**
     * Fetches this group again by its id from the given session.
     */
    public Grp reload(DbSession session) {
        return (Grp) session.get(Grp.class, getId());
    }

    /**
     * Rights come only from the owning report, so report must be set.
     */
    protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
        return getReport().hasRightsTo(session, user, kind);
    }
}

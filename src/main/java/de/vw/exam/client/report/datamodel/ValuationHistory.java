/*
 * Persistent record of one valuation change: a timestamp kept as a Long of milliseconds, the
 * editor's user name, a comment, the old and new ValuationEnum, and the Test and Subtest it
 * concerns. As in the other entities, each field is read and written only through a
 * $cglib_read/$cglib_write pair, which passes the value through an InterceptFieldCallback when one
 * is set and uses the field directly otherwise. Public getters and setters delegate to those
 * pairs, and getTime/setTime convert between Date and the stored milliseconds. reload fetches the
 * record again by id, and access rights are taken entirely from the owning Test.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class ValuationHistory extends ReportModelEntity implements Serializable, InterceptFieldEnabled {

    /**
     * Transient, so serialization drops it; while it is null, all accessors below read and write
     * the fields directly.
     */
    private transient InterceptFieldCallback interceptFieldCallback;

    public InterceptFieldCallback getInterceptFieldCallback() {
        return this.interceptFieldCallback;
    }

    public void setInterceptFieldCallback(InterceptFieldCallback interceptFieldCallback) {
        this.interceptFieldCallback = interceptFieldCallback;
    }

    private static final long serialVersionUID = 2956579308120175377L;

    // fields

    private Long timeLongValue;

    private String username;

    private String valuationComment;

    private Subtest subtest;

    private ValuationEnum oldvaluation;

    private ValuationEnum newvaluation;

    private Test test;

    /**
     * The stored time is milliseconds since the epoch, the same unit Date.getTime returns; null
     * means no time has been set.
     */
    public Long $cglib_read_timeLongValue() {
        Long value = this.timeLongValue;

        // The callback receives the current value and may return a different one, and that
        // returned value is what the caller gets.
        if (this.getInterceptFieldCallback() != null) {
            value = (Long) this.getInterceptFieldCallback().readObject(this, "timeLongValue", value);
        }


        return value;
    }

    public void $cglib_write_timeLongValue(Long _timeLongValue) {
        if (this.getInterceptFieldCallback() != null) {
            // The callback is given both the old and the new value, and its return value is what
            // is stored.
            this.timeLongValue = (Long) this.getInterceptFieldCallback().writeObject(this, "timeLongValue",
                this.timeLongValue, _timeLongValue);
        }
        else {
            this.timeLongValue = _timeLongValue;
        }
    }

    public String $cglib_read_username() {
        String value = this.username;

        if (this.getInterceptFieldCallback() != null) {
            value = (String) this.getInterceptFieldCallback().readObject(this, "username", value);
        }

        return value;
    }

    /**
     * Sets the user name of the editor who changed the valuation of this test or subtest
     *
     * @param _username The user name of the editor
     *
     */
    public void $cglib_write_username(String _username) {
        // Same write rule as the other fields: with a callback present, the stored name is the
        // callback's return value, not necessarily _username.
        if (this.getInterceptFieldCallback() != null) {
            this.username = (String) this.getInterceptFieldCallback().writeObject(this, "username",
                this.username, _username);
        }
        else {
            this.username = _username;
        }
    }

    /**
     * read the comment of the valuation
     * @return the comment text
     */
    public String $cglib_read_valuationComment() {
        String value = this.valuationComment;

        if (this.getInterceptFieldCallback() != null) {
            value = (String) this.getInterceptFieldCallback().readObject(this, "valuationComment", value);
        }

        return value;
    }

    public void $cglib_write_valuationComment(String _valuationComment) {
        if (this.getInterceptFieldCallback() != null) {
            this.valuationComment = (String) this.getInterceptFieldCallback().writeObject(this, "valuationComment",
                this.valuationComment, _valuationComment);
        }
        else {
            this.valuationComment = _valuationComment;
        }
    }

    /**
     * Read old valuation
     * @return Old valuation;
     */
    public ValuationEnum $cglib_read_oldvaluation() {
        ValuationEnum value = this.oldvaluation;

        if (this.getInterceptFieldCallback() != null) {
            // The cast assumes the callback returns a ValuationEnum or null for this field; any
            // other type would fail with ClassCastException here.
            value = (ValuationEnum) this.getInterceptFieldCallback().
                readObject(this, "oldvaluation", value);
        }

        return value;
    }

    public void $cglib_write_oldvaluation(ValuationEnum _oldvaluation) {
        if (this.getInterceptFieldCallback() != null) {
            this.oldvaluation = (ValuationEnum) this.getInterceptFieldCallback().writeObject(this, "oldvaluation",
                this.oldvaluation, _oldvaluation);
        }
        else {
            this.oldvaluation = _oldvaluation;
        }
    }

    public ValuationEnum $cglib_read_newvaluation() {
        ValuationEnum value = this.newvaluation;

        if (this.getInterceptFieldCallback() != null) {
            value = (ValuationEnum) this.getInterceptFieldCallback().
                readObject(this, "newvaluation", value);
        }

        return value;
    }

    public void $cglib_write_newvaluation(ValuationEnum _newvaluation) {
        if (this.getInterceptFieldCallback() != null) {
            this.newvaluation = (ValuationEnum) this.getInterceptFieldCallback().writeObject(this, "newvaluation",
                this.newvaluation, _newvaluation);
        }
        else {
            this.newvaluation = _newvaluation;
        }
    }

    /**
     * The subtest link is stored separately from the test link; hasRightsTo consults only the
     * test.
     */
    public Subtest $cglib_read_subtest() {
        Subtest value = this.subtest;

        if (this.getInterceptFieldCallback() != null) {
            value = (Subtest) this.getInterceptFieldCallback().readObject(this, "subtest",
                value);
        }

        return value;
    }

    public void $cglib_write_subtest(Subtest _subtest) {
        if (this.getInterceptFieldCallback() != null) {
            this.subtest = (Subtest) this.getInterceptFieldCallback().writeObject(this, "subtest", this.subtest,
                _subtest);
        }
        else {
            this.subtest = _subtest;
        }
    }

    public Test $cglib_read_test() {
        Test value = this.test;

        if (this.getInterceptFieldCallback() != null) {
            value = (Test) this.getInterceptFieldCallback().readObject(this, "test", value);
        }

        return value;
    }

    public void $cglib_write_test(Test _test) {
        if (this.getInterceptFieldCallback() != null) {
            this.test = (Test) this.getInterceptFieldCallback().writeObject(this, "test", this.test, _test);
        }
        else {
            this.test = _test;
        }
    }

    public Long getTimeLongValue() {
        return $cglib_read_timeLongValue();
    }

    public void setTimeLongValue(Long timelongvalue) {
        $cglib_write_timeLongValue(timelongvalue);
    }

    /**
     * An unset time maps to new Date(0), the epoch, rather than null, so callers never receive
     * null from this getter.
     */
    public Date getTime() {
        if (getTimeLongValue() == null) {
            return new Date(0);
        }
        else {
            // Reads the field a second time through the accessor, so the callback is consulted
            // again for this value.
            return new Date($cglib_read_timeLongValue().longValue());
        }
    }

    public void setTime(Date time) {
        // The Date is unboxed into milliseconds and autoboxed to Long; for example, new Date(1500)
        // stores 1500 and getTime later returns a Date of 1500 ms. A null argument throws
        // NullPointerException here, so clearing the time is only possible through
        // setTimeLongValue(null).
        $cglib_write_timeLongValue(time.getTime());
    }

    public String getUsername() {
        return $cglib_read_username();
    }

    public void setUsername(String username) {
        $cglib_write_username(username);
    }

    public String getValuationComment() {
        return $cglib_read_valuationComment();
    }

    public void setValuationComment(String comment) {
        $cglib_write_valuationComment(comment);
    }

    public ValuationEnum getOldvaluation() {
        return $cglib_read_oldvaluation();
    }

    public void setOldvaluation(ValuationEnum oldval) {
        $cglib_write_oldvaluation(oldval);
    }

    public ValuationEnum getNewvaluation() {
        return $cglib_read_newvaluation();
    }

    public void setNewvaluation(ValuationEnum newval) {
        $cglib_write_newvaluation(newval);
    }

    public Subtest getSubtest() {
        return $cglib_read_subtest();
    }

    public void setSubtest(Subtest subtest) {
        $cglib_write_subtest(subtest);
    }

    public Test getTest() {
        return $cglib_read_test();
    }

    public void setTest(Test test) {
        $cglib_write_test(test);
    }

    @Override
    public ValuationHistory reload(DbSession session) {
	// Looks the record up again by its own id in the given session and casts the result.
	return (ValuationHistory)session.get(ValuationHistory.class, this.getId());
    }

    /**
     * The user has the rights corresponding to the test object
     * which contain the valuation history.
     */
    @Override
    protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind) {
	// Passes session, user and kind unchanged to the owning Test, so the answer is exactly that
	// Test's answer; the subtest plays no part.
	return this.getTest().hasRightsTo(session, user, kind);
    }

}

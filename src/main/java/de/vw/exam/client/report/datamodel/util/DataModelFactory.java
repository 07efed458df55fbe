package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.CommentSubtest;
import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.NewSubtest;
import de.vw.exam.client.report.datamodel.SimpleSubtest;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.TableSubtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.ValuationHistory;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;

import java.util.Date;

/**
 * Factory, zum Bereitstellen von Instanzen des Reportmodells.
 */
public class DataModelFactory {

    /**
     * Diese Methode erstellt eine neue Instanz eines Entities mit dem selben Typ
     * wie das uebergeben.
     *
     * @param subtest
     *            ein Subtest
     * @return eine neue Instanz eines Entities mit dem selben Typ wie das
     *         uebergeben
     */
    public static Subtest createSubtest(Subtest subtest) {
        // The type is tested on the entity reloaded into the argument's own session, not on the
        // argument. getName() is called on it before the instanceof checks, so keep that order.
        Subtest object = subtest.reload(subtest.getDbSession());
        object.getName();

        // Only the first matching branch is used, so a subclass must be tested before any listed
        // supertype. The result is a new, empty instance, and nothing is copied from the argument.
        if (object instanceof CommentSubtest) {
            return new CommentSubtest();
        }
        if (object instanceof NewSubtest) {
            return new NewSubtest();
        }
        if (object instanceof SimpleSubtest) {
            return new SimpleSubtest();
        }
        if (object instanceof FreeSubtest) {
            return new FreeSubtest();
        }
        if (object instanceof TableSubtest) {
            return new TableSubtest();
        }

        // Any other subtest type gives null, and callers must handle that.
        return null;
    }

    /**
     * Diese Methode erstellt eine neue Instanz eines Entities mit dem selben Typ
     * wie das uebergeben.
     *
     * @param test
     *            ein Test
     * @return eine neue Instanz eines Entities mit dem selben Typ wie das
     *         uebergeben
     */
    public static Test createTest(Test test) {
        // Anything that is not an AdminTest, including null, yields a plain Test.
        if (test instanceof AdminTest) {
            return new AdminTest();
        } else {
            return new Test();
        }
    }

    /**
     * Diese Methode erstellt eine neue Instanz eines Entities mit dem selben Typ
     * wie das uebergeben.
     *
     * @param testClass
     *            ein Klassenname
     * @return eine neue Instanz eines Entities mit dem selben Typ wie das
     *         uebergeben
     */
    public static Test createTest(String testClass) {
        // This is an exact, case-sensitive match on the simple class name. A null or unknown name
        // yields a plain Test.
        if (AdminTest.class.getSimpleName().equals(testClass)) {
            return new AdminTest();
        } else {
            return new Test();
        }
    }

    /**
     * Hilfsmethode um die typische Erstellung eines Valuationhistory-Objektes zu
     * erleichtern.
     *
     * @param test
     *            Bezug zum Test
     * @param affectedSubtest
     *            notiert optional den bzw. die betroffenen Subtest(s)
     * @param oldVal
     *            alte Bewertung
     * @param newVal
     *            neue Bewertung
     * @param user
     *            Name des Users
     * @param comment
     *            Kommentar
     * @param time
     *            Zeitpunkt der Erstellung
     * @return geschriebenes Objekt
     */
    public static ValuationHistory createValuationHistory(Test test, Subtest affectedSubtest,
            ValuationEnum oldVal, ValuationEnum newVal, String user, String comment, Date time) {
        ValuationHistory valHistory = new ValuationHistory();
        valHistory.setTest(test);
        valHistory.setOldvaluation(oldVal);
        valHistory.setNewvaluation(newVal);
        valHistory.setUsername(user);
        // A null time means the current time.
        valHistory.setTime(time == null ? new Date() : time);
        // A null comment falls back to the test's valuation comment. In that case the test must
        // not be null.
        valHistory.setValuationComment(comment == null ? test.getValuationComment() : comment);
        if (affectedSubtest != null) {
            valHistory.setSubtest(affectedSubtest);
        }

        // The object is only built here, not saved. Persisting it is up to the caller.
        return valHistory;
    }

    /**
     * Not instantiable.
     */
    private DataModelFactory() {
    }
}

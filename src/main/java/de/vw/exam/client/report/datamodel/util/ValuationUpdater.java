package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;

import org.hibernate.StaleStateException;

/**
 * Helferklasse, um Bewertungen zu aktualisieren, wobei Concurrent-Access-Fehler
 * gleich mitbehandelt werden.
 */
public class ValuationUpdater {
    /**
     * Anzahl der Versuche bei Concurrent-Access-Konflikt.
     */
    public static final int STALE_OBJECT_RETRIES = 100;

    /**
     * This is a shared instance. The class has no state of its own.
     */
    public static ValuationUpdater instance = new ValuationUpdater();

    /**
     * Rekursive Aktualisierung sämtlicher beeinflussenden Bewertungen auf alle
     * Ebenen.
     *
     * Bei Konflikten in Kommunikation mit der DB wird die Aktualisierung
     * mehrfach wiederholt - danach wird sie ganz abgebrochen.
     *
     * @param grpId
     *            Berichtsgruppe
     * @param dbConnection
     *            DB-Verbindung
     * @param updateInitialValuation true = zusätzlich Anfangsbewertung wegschreiben, false = nur aktuelle Bewertung aktualisieren
     * @throws ConcurrentAccessException
     *             bei Fehler
     */
    public void updateGroupValuationRecursive(Long grpId, DbConnection dbConnection, boolean updateInitialValuation) throws ConcurrentAccessException {
        // There are three attempts, with i counting 3, 2, 1. Each attempt uses a new session so
        // that stale entities are not reused.
        for (byte i = 3; i > 0; i--) {
            DbSession sessionRW = dbConnection.createSession();
            try {
                sessionRW.beginTransaction();
                // An unknown id changes nothing, and the empty transaction is committed.
                Grp grp = (Grp) sessionRW.get(Grp.class, grpId);
                if (grp != null) {
                    // Aktualisierung von unten nach oben
                    updateGroupValuation(grp, updateInitialValuation);
                    while (grp.getParent() != null) {
                        grp = grp.getParent();
                        updateGroupValuation(grp, updateInitialValuation);
                    }

                    // Bewertung des Reports aktualisieren
                    Report report = grp.getReport();
                    ValuationEnum newValuation = ReportHome.calculateReportValuation(report);

                    report.setValuation(newValuation);
                    if (updateInitialValuation) {
                        report.setInitialValuation(newValuation);
                    }

                }
                sessionRW.commitTransaction();

            } catch (StaleStateException e) {
                // Stale-Konflikte werden gegebenenfalls mehrfach versucht
                if (i == 1) { // last try?
                    // On the third stale conflict the update is abandoned, and the exception
                    // carries the cause.
                    throw new ConcurrentAccessException(
                            "Surrendered recursive update of group valuation for group with ID "
                                    + grpId.toString() + " due to permanent concurrent access after "
                                    + STALE_OBJECT_RETRIES + " retries.", e);
                }

                // Info-Log
                if (Log.tracer(this).isInfo()) {
                    Log.logger(this).info(e, "Concurrent access to report group with id ",
                            grpId.toString(), ". Retrying ", String.valueOf(i - 1), " more times");
                }
                // The session is closed in finally before the next attempt.
                continue;
            } finally {
                sessionRW.close();
            }
            // This is reached only after a successful commit, and it ends the retry loop.
            return;
        }
    }

    /**
     * Aktualisiert die Bewertung der Gruppe neu (ersetzt die Bewertungen der
     * bereits vorhandenen Untergruppen bzw. Tests).
     *
     * Bei Konflikten in Kommunikation mit der DB wird die Aktualisierung mehrfach
     * wiederholt, bis diese lt. globaler Konstante fehlgeschlagen ist - danach
     * wird sie ganz abgebrochen.
     *
     * @param grpId gewuenschte Berichtsgruppe
     * @param dbConnection gewuenschte Verbindung
     * @throws ConcurrentAccessException bei etwaigen Problemen
     */
    public void updateGroupValuation(Long grpId, DbConnection dbConnection) throws ConcurrentAccessException {
        // This allows up to STALE_OBJECT_RETRIES attempts (100, which still fits in a byte). Only
        // this group is updated, and neither its parents nor the report are changed.
        for (byte i = STALE_OBJECT_RETRIES; i > 0; i--) {
            DbSession sessionRW = dbConnection.createSession();
            try {
                sessionRW.beginTransaction();
                Grp grp = (Grp) sessionRW.get(Grp.class, grpId);
                if (grp != null) {
                    // The initial valuation is never written by this variant.
                    updateGroupValuation(grp, false);
                }
                sessionRW.commitTransaction();

            } catch (StaleStateException e) {
                // Stale-Konflikte werden gegebenenfalls mehrfach versucht
                if (i == 1) { // last try?
                    throw new ConcurrentAccessException(
                            "Surrendered update of group valuation for group with ID "
                                    + grpId.toString() + " due to permanent concurrent access after "
                                    + STALE_OBJECT_RETRIES + " retries.", e);
                }

                // Info-Log
                if (Log.tracer(this).isInfo()) {
                    Log.logger(this).info(e, "Concurrent access to report group with id ",
                            grpId.toString(), ". Retrying ", String.valueOf(i - 1), " more times");
                }
                continue;
            } finally {
                sessionRW.close();
            }
            return;
        }
    }

    /**
     * Aktualisiert die Bewertung der Gruppe neu (ersetzt die Bewertungen der
     * bereits vorhandenen Untergruppen bzw. Tests).
     *
     * Bei Konflikten in Kommunikation mit der DB wird die Aktualisierung mehrfach
     * wiederholt - danach wird sie ganz abgebrochen.
     *
     * @param grpId gewuenschte Berichtsgruppe
     * @param session gewuenschte Sessino
     * @throws ConcurrentAccessException bei etwaigen Problemen
     */
    public void updateGroupValuation(Long grpId, DbSession session) throws ConcurrentAccessException {
        // This variant uses the caller's session and has no transaction control. A retry reuses
        // the same session.
        for (byte i = 3; i > 0; i--) {
            try {
                // A missing group never reaches the return, so the loop runs all three times and
                // ends without an error.
                Grp grp = (Grp) session.get(Grp.class, grpId);
                if (grp != null) {
                    updateGroupValuation(grp, false);
                    while (grp.getParent() != null) {
                        grp = grp.getParent();
                        updateGroupValuation(grp, false);
                    }

                    // Bewertung des Reports aktualisieren
                    Report report = grp.getReport();
                    ValuationEnum newValuation = ReportHome.calculateReportValuation(report);

                    // Only the current valuation is set. The initial valuation stays unchanged.
                    report.setValuation(newValuation);
                    return;
                }

            } catch (StaleStateException e) {
                // Stale-Konflikte werden gegebenenfalls mehrfach versucht
                if (i == 1) { // last try?
                    throw new ConcurrentAccessException(
                            "Surrendered update of group valuation for group with ID "
                                    + grpId.toString() + " due to permanent concurrent access after "
                                    + STALE_OBJECT_RETRIES + " retries.", e);
                }

                // Info-Log
                if (Log.tracer(this).isInfo()) {
                    Log.logger(this).info(e, "Concurrent access to report group with id ",
                            grpId.toString(), ". Retrying ", String.valueOf(i - 1), " more times");
                }
            }
        }
    }

    /**
     * Aktualisiert die Bewertung der Gruppe neu (ersetzt die Bewertungen der
     * bereits vorhandenen Untergruppen bzw. Tests).
     *
     * @param dbGrp gewuenschte Berichtsgruppe
     * @param updateInitialValuation true = zusätzlich Anfangsbewertung wegschreiben, false = nur aktuelle Bewertung aktualisieren
     */
    private static void updateGroupValuation(Grp dbGrp, boolean updateInitialValuation) {
        // werte aller untergeordneten items untersuchen
        ValuationEnum groupValuation = null;
        // The children's stored valuations are used as they are, not recomputed.
        for (Grp grp : dbGrp.getChildren()) {
            groupValuation = mergeValuations(groupValuation, grp.getValuation());
        }
        for (Test test : dbGrp.getTests()) {
            groupValuation = mergeValuations(groupValuation, test.getValuation());
        }

        // write back
        dbGrp.setValuation(groupValuation);
        if (updateInitialValuation) {
            dbGrp.setInitialValuation(groupValuation);
        }
    }

    /**
     * Vergleicht zwei Bewertungen und benennt diejenige mit der niedrigeren
     * Qualität zurück.
     *
     * @param val1
     *            erste Bewertung
     * @param val2
     *            zweite Bewertung
     * @return höhere Bewetrung (mit der niedrigeren Qualität)
     */
    private static ValuationEnum mergeValuations(ValuationEnum val1, ValuationEnum val2) {
        // A null valuation is ignored, and if both are null the result is null.
        if (val1 == null) {
            return val2;
        }
        if (val2 == null) {
            return val1;
        }

        // The higher ordinal wins. For example, merging ordinals 1 and 3 gives the value with
        // ordinal 3, and the order of the arguments does not matter.
        return val1.ordinal() < val2.ordinal() ? val2 : val1;
    }

}

package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.util.CompressData;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Utilty-Klasse für Messdaten, z.B. zum einfachen Zugriff auf Rohdaten
 */
public class MeasurementUtil {

    /**
     * Exportiert Messdatei in Datei.
     *
     * @param meas
     *            Messdatei
     * @param filename
     *            Zieldatei
     * @throws IOException
     *             bei Schreibfehler
     * @throws SQLException
     *             bei DB-Fehler
     */
    public static void saveToFile(Measurement meas, String filename) throws IOException, SQLException {
        // A separate session keeps the blob stream readable while the data is uncompressed inside
        // its transaction.
        DbSession session = meas.getDbConnection().createSession();
        // This is a read-only use, so flushing at commit is switched off.
        session.setAutoFlushAtCommit(false);
        try {
            session.beginTransaction();
            Measurement mm = meas.reload(session);
            CompressData.doUncompressToFile(mm.getData().getBinaryStream(), filename);
            session.commitTransaction();
        } finally {
            // The session is closed even if writing the file fails. No rollback is done.
            session.close();
        }
    }

    /**
     * Not instantiable.
     */
    private MeasurementUtil() {
    }
}

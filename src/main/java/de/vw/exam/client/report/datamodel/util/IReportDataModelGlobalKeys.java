package de.vw.exam.client.report.datamodel.util;

/**
 * Interface, das zentrale Konstanten des Berichtsdatenmodells beinhaltet.
 */
public interface IReportDataModelGlobalKeys {
    /**
     * Name der Gruppe 'root'.
     */
    String ROOT_GRP = "root";

    /**
     * Schema Version.
     */
    String SCHEMA_VERSION = "r5.0a";

    /**
     * Metadata default category.
     */
    String METADATA_DEFAULT_CATEGORY = "(default)";

    /**
     * Gruppenname für die X-Achse
     */
    String X_AXIS = "xAxis";

    /**
     * Default-Beschreibung für standard-automatisch generierte User.
     */
    String DEFAULT_NEWUSER_DESCRIPTION = "A guest user that has been added automatically";

    /**
     * Name für Gruppe 'everyone': Jeder User bzw. keine Einschränkung nach Gruppen
     */
    String USERNAME_EVERYONE_GROUP = "everyone";
}

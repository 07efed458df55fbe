package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Statisticdataitem;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.SubtestItem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.util.Iterator;
import java.util.Set;

/**
 * Klasse zur generischen Suche von Entities in deren Entity-Collections.
 */
public class DataModelFinder {

    /**
     * Sucht nach einem Metadataitem unter einem Metadata und zwar anhand des Labels.
     *
     * @param metadata     Metadata mit Items
     * @param label        Label des Metadataitems
     * @return Treffer oder null
     */
    public static Metadataitem findMetadataItem(Metadata metadata, String label) {
        // This is a linear search that returns the first match. An item with a null label throws a
        // NullPointerException, and a null search label never matches.
        for (Metadataitem item : metadata.getMetadataitems()) {
            if (item.getLabel().equals(label)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sucht nach einem Metadata am parent und zwar anhand der Category.
     *
     * @param parent
     *            Entity mit Metadaten
     * @param category
     *            Kategorie
     * @return Treffer oder null
     */
    public static Metadata findMetadata(ReportModelEntity parent, String category) {
        // Only Metadata, Report, Test and Measurement carry metadata. Metadata can nest, so a
        // Metadata is also a valid parent.
        Set<Metadata> metadatas = null;
        if (parent instanceof Metadata) {
            metadatas = ((Metadata) parent).getMetadatas();
        } else if (parent instanceof Report) {
            metadatas = ((Report) parent).getMetadatas();
        } else if (parent instanceof Test) {
            metadatas = ((Test) parent).getMetadatas();
        } else if (parent instanceof Measurement) {
            metadatas = ((Measurement) parent).getMetadatas();
        } else {
            // A null parent also ends up here and throws a NullPointerException at getClass().
            throw new IllegalArgumentException(
                    "Entity " + parent.getClass().getName() + " is not applicable to contain metadata");
        }

        // Only the direct children are searched, not nested metadata. If several share the
        // category, the collection's iteration order decides which one is returned.
        for (Metadata metadata : metadatas) {
            if (metadata.getCategory().equals(category)) {
                return metadata;
            }
        }
        return null;
    }

    /**
     * Sucht nach einer Statisticdataitem am Report und zwar anhand des Labels.
     *
     * @param report       Report mit Statisticdataitems
     * @param label        Label
     * @return Treffer oder null
     */
    public static Statisticdataitem findStatisticdataitem(Report report, String label) {
        // The first item with the exact label wins. A null label on an item throws.
        for (Statisticdataitem item : report.getStatisticdataitems()) {
            if (item.getLabel().equals(label)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sucht nach einem SubtestItem unter einem Subtest und zwar anhand des Keys.
     *
     * @param subtest      Subtest mit Items
     * @param key          Key des SubtestIems.
     * @return Treffer oder null
     */
    public static SubtestItem findSubtestItem(Subtest subtest, String key) {
        // The key must match exactly and the first match wins. A null key on an item throws.
        for (SubtestItem item : subtest.getSubTestItems()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sucht nach einem SubtestItem unter einem Subtest und zwar anhand des Keys mit einem bestimmten Wert.
     *
     * @param subtest      Subtest mit Items
     * @param key          Key des SubtestItems.
     * @param value        Value des SubtestItems
     * @return SubtestItem Treffer oder null
     */
    public static SubtestItem findSubtestItem(Subtest subtest, String key, String value) {
        for (SubtestItem item : subtest.getSubTestItems()) {
            // Both the key and the value must be equal. An item with a null key or a null value
            // throws here.
            if (item.getKey().equals(key) && item.getValue().equals(value)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Sucht nach einem Report im uebergebenen Projekt anhand des Name-Attributs .
     *
     * @param project
     *            Projekt
     * @param name
     *            Suchname
     * @return Treffer oder null
     */
    public static Report findReport(Project project, String name) {
        // This is an exact, case-sensitive name match, and the first report in iteration order
        // wins.
        for (Report report : project.getReports()) {
            if (report.getName().equals(name)) {
                return report;
            }
        }
        return null;
    }

    /**
     * Sucht nach einem Attachment an einem Trägerobjekt
     *
     * @param parent
     *            Trägerobjekt
     * @param name
     *            Suchname
     * @return Treffer oder null
     */
    public static Attachment findAttachment(ReportModelEntity parent, String name) {
        Set<Attachment> attachments = null;
        // Only Subtest, Report and Test can carry attachments. A null parent throws a
        // NullPointerException in the else branch.
        if (parent instanceof Subtest) {
            attachments = ((Subtest) parent).getAttachments();
        } else if (parent instanceof Report) {
            attachments = ((Report) parent).getAttachments();
        } else if (parent instanceof Test) {
            attachments = ((Test) parent).getAttachments();
        } else {
            throw new IllegalArgumentException(
                    "Entity " + parent.getClass().getName() + " is not applicable to contain an attachment");
        }
        // If several attachments share the name, iteration order decides which one is returned.
        for (Attachment attachment : attachments) {
            if (attachment.getName().equals(name)) {
                return attachment;
            }
        }
        return null;
    }

    /**
     * Not instantiable.
     */
    private DataModelFinder() {
    }
}

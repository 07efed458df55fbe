/*
 * Represents one labelled statistic value that belongs to a report and is stored through the
 * report model entity base. The setters cap the label at 254 and the value at 3998 characters.
 * reload fetches the item again by its id from a DbSession. Rights checks are answered by the
 * owning report, or granted when no report is set.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

/**
 * Item with name and value of report statistic
 **/
public class Statisticdataitem extends ReportModelEntity implements Serializable{

    private static final long serialVersionUID = 3253808938357443067L;

    private String label;
    private String value;
    private Report report;
    private Integer serialize;

    public Statisticdataitem(){
    }

    public String getLabel(){
        return label;
    }

    public void setLabel(String lbl){
        // Null passes through unchanged; a 300-character label keeps only its first 254
        // characters.
        if (lbl!=null && lbl.length() > 254)
            this.label = lbl.substring(0, 254);
        else
            this.label = lbl;
    }

    public String getValue(){
        return value;
    }

    public void setValue(String v){
        // Same rule with a limit of 3998: a 5000-character value keeps characters 0 to 3997.
        if (v!=null && v.length() > 3998)
            this.value = v.substring(0, 3998);
        else
            this.value = v;
    }

    public Report getReport(){
        return report;
    }

    public void setReport(Report report){
        this.report=report;
    }

    public Integer getSerialize() {
        return serialize;
    }

    public void setSerialize(Integer serialize) {
        this.serialize = serialize;
    }



    @Override
    public Statisticdataitem reload(DbSession session){
        return (Statisticdataitem)session.get(Statisticdataitem.class, getId());
    }


    /** The rights are those of the parent report; without a report everything is allowed. */
    @Override
    protected boolean hasRightsTo(DbSession session, Userrole current, AuthorizationKind kind) {
        if (getReport()!=null)
            return getReport().hasRightsTo(session, current, kind);
        return true;
    }
}

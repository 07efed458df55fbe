package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;

/**
 * This entity stores additional assignment information regarding metadata
 * configurations and the corresponding metadata namespaces. It defines whether
 * metadata configurations are mandatory for metadata namespaces.
 * 
 */
public class MetadataConfigurationAssignment extends ReportModelEntity implements Serializable
{

    private static final long serialVersionUID = 5376311803746959862L;

    // - fields
    private Boolean mandatory;

    // - relation entities
    private MetadataNamespace metadataNamespace;
    /**
     * Links this assignment to one configuration. The namespace side is held in metadataNamespace.
     */
    private MetadataConfiguration metadataConfig;

    /**
     * Leaves namespace, configuration and mandatory all null.
     */
    public MetadataConfigurationAssignment()
    {
    }

    /**
     * Only sets the fields. The namespace's assignment set is not updated here;
     * MetadataNamespace.addMetadataConfigAssignment updates both sides.
     */
    public MetadataConfigurationAssignment( MetadataNamespace metadataNamespace, MetadataConfiguration metadataConfig, Boolean mandatory )
    {
        this.metadataNamespace = metadataNamespace;
        this.metadataConfig = metadataConfig;
        this.mandatory = mandatory;
    }

    /**
     * 
     * @return the metadataNamespace
     */
    public MetadataNamespace getMetadataNamespace()
    {
        return this.metadataNamespace;
    }

    /**
     * @param metadataNamespace
     *            the metadataNamespace to set
     */
    public void setMetadataNamespace( MetadataNamespace metadataNamespace )
    {
        this.metadataNamespace = metadataNamespace;
    }

    /**
     * 
     * @return the metadataConfig
     */
    public MetadataConfiguration getMetadataConfig()
    {
        return this.metadataConfig;
    }

    /**
     * @param metadataConfig
     *            the metadataConfig to set
     */
    public void setMetadataConfig( MetadataConfiguration metadataConfig )
    {
        this.metadataConfig = metadataConfig;
    }

    /**
     * Indicates whether the targeted metadata configuration is mandatory for
     * the namespace.
     * 
     * @return true if the targeted metadata configuration is mandatory, false
     *         otherwise.
     */
    public Boolean getMandatory()
    {
        // May be null, because no default is applied, unlike Metadata.getExport. Unboxing to
        // boolean must handle null.
        return this.mandatory;
    }

    /**
     * Indicates whether the targeted metadata configuration is mandatory for
     * the namespace.
     * 
     * @param mandatory
     *            the mandatory to set
     */
    public void setMandatory( Boolean mandatory )
    {
        this.mandatory = mandatory;
    }

    /**
     * @see de.vw.exam.client.report.datamodel.model.ReportModelEntity#reload(de.vw.exam.client.utilities.hibernate.DbSession)
     */
    @Override
    public MetadataConfigurationAssignment reload( DbSession session )
    {
        return (MetadataConfigurationAssignment)session.get( MetadataConfigurationAssignment.class, this.getId() );
    }
}

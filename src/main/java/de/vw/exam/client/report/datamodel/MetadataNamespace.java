package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * This entity defines the Metadata namespace.
 *
 */
public class MetadataNamespace extends ReportModelEntity implements Serializable
{

    private static final long serialVersionUID = 5376311803746959862L;

    
    private String name;

    private Set<MetadataConfigurationAssignment> metadataConfigAssignments;
    
    private Set<Project> projects;
   

    public MetadataNamespace()
    {
        // Both sets start empty, so add, remove and clear work on a new namespace before any
        // setter is called.
        metadataConfigAssignments = new HashSet<MetadataConfigurationAssignment>( 0 );
        projects = new HashSet<Project>( 0 );
    }

    /**
     * Gets the name of the metadata namespace.
     * 
     * @return the name of the metadata namespace.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Sets the name of the metadata namespace.
     * 
     * @param name
     *            the name to be set.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Gets the metadata configuration assignments of the metadata namespace.
     * 
     * @return the metadata configuration assignments of the metadata namespace.
     */
    public Set<MetadataConfigurationAssignment> getMetadataConfigAssignments()
    {
        return this.metadataConfigAssignments;
    }

    /**
     * Sets the metadata configuration assignments of the metadata namespace.
     * 
     * @param metadataConfigAssignments
     *            the metadata configuration assignments to be set.
     */
    public void setMetadataConfigAssignments( Set<MetadataConfigurationAssignment> metadataConfigAssignments )
    {
        // Null is rejected, so the add and remove methods never run on a null set.
        Assert.isNotNull( metadataConfigAssignments );
        this.metadataConfigAssignments = metadataConfigAssignments;
    }

    /**
     * Adds a metadata configuration assignment.
     * 
     * @param metadataConfigAssignment
     *            the metadata configuration assignment to be added.
     */
    public void addMetadataConfigAssignment( MetadataConfigurationAssignment metadataConfigAssignment )
    {
        this.metadataConfigAssignments.add( metadataConfigAssignment );
        // Sets the back reference so the assignment and the namespace agree.
        metadataConfigAssignment.setMetadataNamespace( this );
    }

    /**
     * Removes a metadata configuration assignment from the metadata namespace.
     * 
     * @param metadataConfigAssignment
     *            the metadata configuration assignment to be removed.
     */
    public void removeMetadataConfigAssignment( MetadataConfigurationAssignment metadataConfigAssignment )
    {
        this.metadataConfigAssignments.remove( metadataConfigAssignment );
        // Clears the back reference of the removed assignment.
        metadataConfigAssignment.setMetadataNamespace( null );
    }
    
    /**
     * Gets the projects associated with the metadata namespace.
     * 
     * @return the projects associated with the metadata namespace.
     */
    public Set<Project> getProjects()
    {
        return this.projects;
    }

    /**
     * Sets the projects associated with the metadata namespace.
     * 
     * @param projects
     *            the projects to be set.
     */
    public void setProjects( Set<Project> projects )
    {
        // Null is rejected, so addProjects, removeProjects and clearProjects always have a set to
        // work on.
        Assert.isNotNull( projects );
        this.projects = projects;
    }


    /**
     * Adds projects to the current metadata namespace entity.
     * 
     * @param projectsToAdd
     *            the projects to add.
     */
    public void addProjects( Collection<Project> projectsToAdd )
    {
        this.projects.addAll( projectsToAdd );
        // The project side is updated as well, so both ends of the many-to-many link stay in step.
        Set<MetadataNamespace> thisSet = Collections.singleton( this );
        for( Project project : projectsToAdd )
        {
           project.getMetadataNamespaces().addAll( thisSet );
        }
    }

    /**
     * Removes projects from the current metadata namespace entity.
     * 
     * @param projectsToRemove
     *            the projects to remove.
     */
    public void removeProjects( Collection<Project> projectsToRemove )
    {
        this.projects.removeAll( projectsToRemove );
        // Mirrors addProjects: this namespace is also dropped from each given project's set.
        Set<MetadataNamespace> thisSet = Collections.singleton( this );
        for( Project project : projectsToRemove )
        {
           project.getMetadataNamespaces().removeAll( thisSet );
        }
    }

    /**
     * Removes all projects from the current metadata namespace entity.
     */
    public void clearProjects()
    {
        // Each project is detached before the own set is cleared. Clearing first would leave
        // nothing to iterate, and the projects would keep referring to this namespace.
        Set<MetadataNamespace> thisSet = Collections.singleton( this );
        for( Project project : this.getProjects() )
        {
           project.getMetadataNamespaces().removeAll( thisSet );
        }
        this.projects.clear();
    }
    
    /**
     * @see de.vw.exam.client.report.datamodel.model.ReportModelEntity#reload(de.vw.exam.client.utilities.hibernate.DbSession)
     */
    @Override
    public MetadataNamespace reload( DbSession session )
    {
        return (MetadataNamespace) session.get( MetadataNamespace.class, this.getId() );
    }
    
    
    /**
     * Deletes the given metadata namespaces.
     * 
     * @param sessionRW
     *           the session to operate with.
     * @param metadataNamespaces
     *           the metadata namespaces which must be deleted.        
     */
    public static void delete( DbSession sessionRW, Collection<MetadataNamespace> metadataNamespaces)
    {
            // Each namespace is detached from its projects before deletion, so no project still
            // refers to it afterwards. An empty collection does nothing.
            for (MetadataNamespace metadataNamespace : metadataNamespaces)
            {
                // clear project associations.
            	metadataNamespace.clearProjects();
                sessionRW.delete( metadataNamespace );
            }
    }
}

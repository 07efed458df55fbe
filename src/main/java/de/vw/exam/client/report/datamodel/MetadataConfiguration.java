package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This entity stores additional metadata information which can be used to
 * attach additional metadata information to report/test/measurement entities.
 * Attachment of metadata information is done based on the associated metadata
 * namespace and the metadata name in the
 * {@link MetadataConfigurationAssignment} entity.
 *
 */
public class MetadataConfiguration extends ReportModelEntity implements Serializable
{

    private static final long serialVersionUID = 5376311803746959862L;
    
    
    private String name;

    private List<String> literals;

    private Set<MetadataConfigurationAssignment> metadataConfigAssignments = new HashSet<MetadataConfigurationAssignment>( 0 );

    public MetadataConfiguration()
    {
        literals = new ArrayList<String>();
    }
    
    public MetadataConfiguration( String name, List<String> literals )
    {
        this.name = name;
        this.literals = literals;
    }

    /**
     * Gets the name associated with the metadata configuration.
     * 
     * @return the name associated with the metadata configuration.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Sets the name associated with the metadata configuration.
     * 
     * @param name
     *            the name to be set.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Gets the serialized literal string for persistence. NOTE: The literals
     * will be serialized into a string which is then stored in the DB store.
     * For runtime models & UI you'd better use {@link #getLiterals()}
     * 
     * @return the serialized literal string for persistence.
     */
    public String getLiteralsSerialized()
    {
        // CTRL-A terminates each literal; CTRL-A inside a literal is dropped
        // and an empty literal is stored as a single blank.
        StringBuffer buf = new StringBuffer();
        for( String literal : this.literals )
        {
           if( literal.isEmpty() )
           {
              literal = " ";
           }
           buf.append( literal.replaceAll( "\u0001", "" ) );
           buf.append( '\u0001' );
        }
        
        return buf.toString();
    }

    /**
     * Sets the serialized literal string for persistence. NOTE: The literals
     * will be serialized into a string which is then stored in the DB store.
     * For runtime models & UI you'd better use {@link #getLiterals()}
     * 
     * @param literalsSerialized
     *            the serialized literal string for persistence.
     */
    public void setLiteralsSerialized( String literalsSerialized )
    {
       if( literalsSerialized == null || literalsSerialized.isEmpty())
       {
          return;
       }
       
       this.literals = new ArrayList<String>();
       String[] split = literalsSerialized.split( "\u0001" );
       if( split.length == 0 )
       {
          this.literals.add( literalsSerialized );
       }
       for( String item : split )
       {
          this.literals.add( item );
       }
    }
    
    /**
     * Gets the deserialized literals.
     * 
     * @return the deserialized literals.
     */
    public List<String> getLiterals()
    {
       return this.literals;
    }
    
    /**
     * Sets the deserialized literals.
     * 
     * @param literals
     *            the deserialized literals.
     */
    public void setLiterals( List<String> literals )
    {
       this.literals = literals;
    }
    
    /**
     * Adds the specified string to the literals of this configuration.
     * 
     * @param literal
     *            the literal to add
     */
    public void addLiteral( String literal )
    {
       this.literals.add( literal );
    }
    
    /**
     * Removes the specified literal from the literals of this configuration.
     * 
     * @param literal
     *            the literal to remove
     */
    public void removeLiteral( String literal )
    {
       this.literals.remove( literal );
    }
    
    /**
     * @see de.vw.exam.client.report.datamodel.model.ReportModelEntity#reload(de.vw.exam.client.utilities.hibernate.DbSession)
     */
    @Override
    public MetadataConfiguration reload( DbSession session )
    {
        return (MetadataConfiguration)session.get( MetadataConfiguration.class, this.getId() );
    }
}

package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Metadata entity
 */

public class Metadata extends ReportModelEntity implements Serializable
{

	// Fields

	private static final long serialVersionUID = 262004266554391051L;
	// not serialized
	private transient boolean gray;

	/**
	 * Read through getCategory, which turns null into an empty string; the field itself may stay
	 * null.
	 */
	private String category;

	/**
	 * Null means "not set" and reads as TRUE through getExport.
	 */
	private Boolean export;

	// - relation entities
	private Report report;
	private Test test;
	private Measurement measurement;
	private Set<Metadata> metadatas;
	private Metadata parent;

	private List<Metadataitem> metadataitems;

	// Constructors

	/** default constructor */
	public Metadata()
	{
		// Both collections start empty, so add and remove work on a fresh instance before any
		// setter replaces them.
		metadatas = new HashSet<Metadata>(
				0);
		metadataitems = new ArrayList<Metadataitem>(
				0);
		gray = false;
	}

	/**
	 * Gets the export flag.
	 * 
	 * @return the export flag, or TRUE if none is set
	 */
	public Boolean getExport()
	{
		// Unset export counts as exported. The field is left null, so a null passed to setExport
		// also reads back as TRUE.
		return this.export == null ? Boolean.TRUE : this.export;
	}

	/**
	 * Sets the export flag.
	 * 
	 * @param export
	 *            the export to set
	 */
	public void setExport(Boolean export)
	{
		this.export = export;
	}

	/**
	 * @return the gray
	 */
	public boolean isGray()
	{
		return this.gray;
	}

	/**
	 * @param gray
	 *            the gray to set
	 */
	public void setGray(boolean gray)
	{
		this.gray = gray;
	}

	/**
	 * Method to access the association between metadata and report.
	 * 
	 * @return a parent report or null if metadata is only used in relation to a
	 *         test or to a measurement.
	 */
	public Report getReport()
	{
		return this.report;
	}

	/**
	 * Sets the association between metadata and report.
	 * 
	 * @param value
	 *            the report the metadata belongs to or null.
	 */
	public void setReport(Report value)
	{
		this.report = value;
	}

	/**
	 * Method to access the association between metadata and parent metadata.
	 * 
	 * @return a parent metadata or null if metadata is used in relation to a
	 *         report or a test or a measurement.
	 */
	public Metadata getParent()
	{
		return this.parent;
	}

	/**
	 * Sets the association between metadata and parent metadata. 
	 * 
	 * @param value
	 *            the metadata the metadata belongs to or null.
	 */
	public void setParent(Metadata value)
	{
		this.parent = value;
	}
	
	/**
	 * Method to access the association between metadata and test.
	 * 
	 * @return a parent test or null if metadata is only used in relation to a
	 *         report or to a measurement.
	 */
	public Test getTest()
	{
		return this.test;
	}

	/**
	 * Sets the association between metadata and test.
	 * 
	 * @param value
	 *            the test the metadata belongs to or null.
	 */
	public void setTest(Test value)
	{
		this.test = value;
	}

	/**
	 * Method to access the association between metadata and measurement.
	 * 
	 * @return a measurement or null if metadata is only used in relation to a
	 *         test or to a report.
	 */
	public Measurement getMeasurement()
	{
		return this.measurement;
	}

	/**
	 * Sets the association between metadata and measurement.
	 * 
	 * @param value
	 *            the measurement the metadata belongs to or null.
	 */
	public void setMeasurement(Measurement value)
	{
		this.measurement = value;
	}

	/**
	 * Adds the specified metadatum to the metadata collection of this metadata
	 * and makes this metadata its only parent.
	 * 
	 * @param metadatum
	 *            the metadatum to add
	 */
	public void addMetadata(Metadata metadatum)
	{
		// A child belongs to exactly one owner. The report, test and measurement links are cleared
		// so that only the parent remains. hasRightsTo checks report, test and measurement before
		// parent, so a leftover link there would decide rights instead of this parent.
		this.metadatas.add(metadatum);
		metadatum.setReport(null);
		metadatum.setTest(null);
		metadatum.setMeasurement(null);
		metadatum.setParent(this);
	}

	/**
	 * Removes the specified metadatum from the metadata collection of this
	 * metadata and clears its parent.
	 * 
	 * @param metadatum
	 *            the metadatum to remove
	 */
	public void removeMetadata(Metadata metadatum)
	{
		this.metadatas.remove(metadatum);
		metadatum.setParent(null);
	}

	/**
	 * Access method to get the metadata collection of this metadata.
	 * 
	 * @return the metadata collection of this metadata
	 */
	public Set<Metadata> getMetadatas()
	{
		return this.metadatas;
	}

	/**
	 * 
	 * @param metadatas
	 *            the metadatas to set
	 */
	public void setMetadatas(
			Set<Metadata> metadatas)
	{
		this.metadatas = metadatas;
	}

	public String getCategory()
	{
		// Callers never get null here; a null or unset category reads as "".
		return this.category == null ? "" : this.category;
	}

	public void setCategory( String category )
	{
		this.category = category;
	}

	/**
	 * Adds the specified metadataitem to the metadataitems collection of this
	 * metadata.
	 * 
	 * @param metadataitem
	 *            the metadataitem to add
	 */
	public void addMetadataitem(
			Metadataitem metadataitem)
	{
		this.metadataitems.add(metadataitem);
		// Sets the back reference so both sides of the association agree.
		metadataitem.setMetadata(this);
	}

	/**
	 * Removes the specified metadataitem from the metadataitems collection of
	 * this metadata.
	 * 
	 * @param metadataitem
	 *            the metadataitem to remove
	 */
	public void removeMetadataitem(
			Metadataitem metadataitem)
	{
		this.metadataitems.remove(metadataitem);
		// Clears the back reference so the item no longer points at this metadata.
		metadataitem.setMetadata(null);
	}

	/**
	 * Access method to get the metadataitems collection of this metadata.
	 * 
	 * @return the metadataitems collection of this metadata
	 */
	public List<Metadataitem> getMetadataitems()
	{
		return this.metadataitems;
	}

	/**
	 * Sets the metadataitems collection of this metadata.
	 * 
	 * @param metadataitems
	 *            the metadataitems collection to set.
	 */
	public void setMetadataitems(
			List<Metadataitem> metadataitems)
	{
		this.metadataitems = metadataitems;
	}

	/**
	 * @see de.vw.exam.client.report.datamodel.model.ReportModelEntity#reload(de.vw.exam.client.utilities.hibernate.DbSession)
	 */
	@Override
	public Metadata reload(DbSession session)
	{
		return (Metadata) session.get(Metadata.class, this.getId());
	}

	/**
	 * Rights come from the first owner found, in the order report, test, measurement, parent. A
	 * parent chain is walked upward until an owner answers. Metadata with no owner at all grants
	 * rights for every user and kind.
	 */
	@Override
	protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind kind)
	{
		if (getReport() != null)
			return getReport().hasRightsTo(session, user, kind);
		if (getTest() != null)
			return getTest().hasRightsTo(session, user, kind);
		if (getMeasurement() != null)
			return getMeasurement().hasRightsTo(session, user, kind);
		if (getParent() != null)
			return getParent().hasRightsTo(session, user, kind);
		else
			return true;
	}

}

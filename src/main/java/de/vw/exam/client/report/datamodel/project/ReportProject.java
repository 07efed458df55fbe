/*
 * Wraps a workspace IProject so it can be passed around as an IReportProject. Equality and hash
 * code delegate to the wrapped project, so two wrappers of the same project are equal and collapse
 * in hash-based collections.
 */
package de.vw.exam.client.report.datamodel.project;

import org.eclipse.core.resources.IProject;

public class ReportProject implements IReportProject
{

	private IProject project;

	public ReportProject(final IProject project)
	{
		super();
		this.project = project;
	}

	@Override
	public IProject convert()
	{
		return this.project;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof ReportProject))
		{
			return false;
		}
		final ReportProject other = (ReportProject) obj;
		return this.convert().equals(other.convert());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		return this.convert().hashCode();
	}

}

/*
 * Persistent entity for a named error with a description and a time, linked to a report or a test.
 * Each field is read and written through a $cglib_read_/$cglib_write_ pair. That pair forwards to
 * the InterceptFieldCallback when one is set and otherwise uses the field directly. The public
 * getters and setters go only through these pairs. Access rights come from the linked report, else
 * the linked test.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Error extends ReportModelEntity implements Serializable, InterceptFieldEnabled
{
	/**
	 * Not serialized; a null callback means every read and write touches the field directly.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;

	private static final long serialVersionUID = 262004266344391051L;

	private String name;

	private String description;

	private Long timeLongValue;

    private Report report;

	private Test test;

	// Field access hooks for Hibernate's field interception.

	@Override
	public InterceptFieldCallback getInterceptFieldCallback()
	{
		return interceptFieldCallback;
	}

	public void setInterceptFieldCallback(InterceptFieldCallback callback)
	{
		interceptFieldCallback = callback;
	}

	/**
	 * With a callback set, readObject receives the stored value, and whatever it returns is what
	 * the getter sees.
	 */
	public String $cglib_read_name()
	{
		String value = this.name;
		if (getInterceptFieldCallback() == null)
		{
			return value;
		}
		return (String) getInterceptFieldCallback().readObject(this, "name", value);
	}

	public void $cglib_write_name(String value)
	{
		// The callback gets the old and the new value, and its return value is what actually gets
		// stored.
		name = getInterceptFieldCallback() != null
				? (String) getInterceptFieldCallback().writeObject(this, "name", name, value)
				: value;
	}

	public String $cglib_read_description()
	{
		String value = this.description;
		if (getInterceptFieldCallback() == null)
		{
			return value;
		}
		return (String) getInterceptFieldCallback().readObject(this, "description", value);
	}

	public void $cglib_write_description(String value)
	{
		description = getInterceptFieldCallback() != null
				? (String) getInterceptFieldCallback().writeObject(this, "description", description, value)
				: value;
	}

	public Long $cglib_read_timeLongValue()
	{
		Long value = this.timeLongValue;
		if (getInterceptFieldCallback() == null)
		{
			return value;
		}
		return (Long) getInterceptFieldCallback().readObject(this, "timeLongValue", value);
	}

	public void $cglib_write_timeLongValue(Long value)
	{
		timeLongValue = getInterceptFieldCallback() != null
				? (Long) getInterceptFieldCallback().writeObject(this, "timeLongValue", timeLongValue, value)
				: value;
	}

	public Report $cglib_read_report()
	{
		Report value = this.report;
		if (getInterceptFieldCallback() == null)
		{
			return value;
		}
		return (Report) getInterceptFieldCallback().readObject(this, "report", value);
	}

	public void $cglib_write_report(Report report)
	{
		this.report = getInterceptFieldCallback() != null
				? (Report) getInterceptFieldCallback().writeObject(this, "report", this.report, report)
				: report;
	}

	public Test $cglib_read_test()
	{
		Test value = this.test;
		if (getInterceptFieldCallback() == null)
		{
			return value;
		}
		return (Test) getInterceptFieldCallback().readObject(this, "test", value);
	}

	public void $cglib_write_test(Test test)
	{
		this.test = getInterceptFieldCallback() != null
				? (Test) getInterceptFieldCallback().writeObject(this, "test", this.test, test)
				: test;
	}

	public String getName()
	{
		return $cglib_read_name();
	}

	public void setName(String name)
	{
		$cglib_write_name(name);
	}

	public String getDescription()
	{
		// A null description is returned as an empty string. For a non-null value the read hook
		// runs twice.
		if ($cglib_read_description() == null)
		{
			return "";
		}
		return $cglib_read_description();
	}

	public void setDescription(String description)
	{
		$cglib_write_description(description);
	}

	public Report getReport()
	{
		return $cglib_read_report();
	}

	public void setReport(Report report)
	{
		$cglib_write_report(report);
	}

	public Test getTest()
	{
		return $cglib_read_test();
	}

	public void setTest(Test test)
	{
		$cglib_write_test(test);
	}

	public Long getTimeLongValue()
	{
		return $cglib_read_timeLongValue();
	}

	/**
	 * A missing time is reported as the epoch, Date(0), rather than null.
	 */
	public Date getTime()
	{
		if (getTimeLongValue() == null)
		{
			return new Date(0);
		}
		else
		{
			return new Date(getTimeLongValue());
		}
	}

	public void setTime(Date time)
	{
		// Stored as epoch milliseconds; a null time throws NullPointerException here.
		setTimeLongValue(time.getTime());
	}

	public void setTimeLongValue(Long timeLongValue)
	{
		$cglib_write_timeLongValue(timeLongValue);
	}

	@Override
	public Error reload(DbSession session)
	{
		// Fetches the entity with the same id through the given session.
		return (Error) session.get(Error.class, getId());
	}

	@Override
	protected boolean hasRightsTo(DbSession session, Userrole user, AuthorizationKind authorizationKind)
	{
		// The report takes precedence over the test; with neither linked, access is granted.
		if (this.getReport() != null)
		{
			return this.getReport().hasRightsTo(session, user, authorizationKind);
		}
		if (this.getTest() != null)
		{
			return this.getTest().hasRightsTo(session, user, authorizationKind);
		}
		return true;
	}
}

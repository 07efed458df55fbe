/*
 * A message entity owned by a Report that carries a name, a description, a timestamp kept as epoch
 * milliseconds and a ValuationEnum rating. Each field is reached only through a
 * $cglib_read/$cglib_write pair that defers to the InterceptFieldCallback when one is installed,
 * and the public accessors are built on those pairs. getTime and setTime translate between Date
 * and the stored Long. hasRightsTo hands every access check to the owning Report.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.Serializable;
import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class Modelmessage extends ReportModelEntity implements Serializable, InterceptFieldEnabled{
	private static final long serialVersionUID = 3015158638841818339L;
	
	private String name;
	private String description;
	private Long timeLongValue;
	private ValuationEnum valuation;
	private Report report;
	
	/**Plain-Getter for field {@value name}.*/
    public String $cglib_read_name() {  
        // Without a callback the stored value is returned unchanged; with one, the callback's
        // result replaces it, and that result is what callers of the public getters receive.
        String result = name;  
        if (this.getInterceptFieldCallback() == null)  
            return result;
        else  
            return (String) this.getInterceptFieldCallback().readObject(this, "name", result);  
    }
    /**Plain-Setter for field {@value name}.*/
    public void $cglib_write_name(String name) {
        // Stores whatever writeObject returns when given the previous and the new value, rather
        // than the argument itself.
        this.name = this.getInterceptFieldCallback() == null ? name : (String) this
                .getInterceptFieldCallback().writeObject(this, "name", this.name, name);
    }
    
    
    /**Plain-Getter for field {@value description}.*/
    public String $cglib_read_description() {  
        String result = description;  
        if (this.getInterceptFieldCallback() == null)  
            return result;
        else  
            return (String) this.getInterceptFieldCallback().readObject(this, "description", result);  
    }
    /**Plain-Setter for field {@value description}.*/
    public void $cglib_write_description(String description) {
        this.description = this.getInterceptFieldCallback() == null ? description : (String) this
                .getInterceptFieldCallback().writeObject(this, "description", this.description, description);
    }
    
    /**Plain-Getter for field {@value timeLongValue}.*/
    public Long $cglib_read_timeLongValue() {  
        Long result = timeLongValue;  
        if (this.getInterceptFieldCallback() == null)  
            return result;
        else  
            return (Long) this.getInterceptFieldCallback().readObject(this, "timeLongValue", result);  
    }
    /**Plain-Setter for field {@value timeLongValue}.*/
    public void $cglib_write_timeLongValue(Long timeLongValue) {
        this.timeLongValue = this.getInterceptFieldCallback() == null ? timeLongValue : (Long) this
                .getInterceptFieldCallback().writeObject(this, "timeLongValue", this.timeLongValue, timeLongValue);
    }
    
    /**Plain-Getter for field {@value valuation}.*/
    public ValuationEnum $cglib_read_valuation() {  
    	ValuationEnum result = valuation;  
        if (this.getInterceptFieldCallback() == null)  
            return result;
        else  
            return (ValuationEnum) this.getInterceptFieldCallback().readObject(this, "valuation", result);  
    }
    /**Plain-Setter for field {@value valuation}.*/
    public void $cglib_write_valuation(ValuationEnum valuation) {
        this.valuation = this.getInterceptFieldCallback() == null ? valuation : (ValuationEnum) this
                .getInterceptFieldCallback().writeObject(this, "valuation", this.valuation, valuation);
    }  
    
    
    /**Plain-Getter for field {@value report}.*/
    public Report $cglib_read_report() {  
    	Report result = report;  
        if (this.getInterceptFieldCallback() == null)  
            return result;
        else  
            return (Report) this.getInterceptFieldCallback().readObject(this, "report", result);  
    }
    /**Plain-Setter for field {@value report}.*/
    public void $cglib_write_report(Report report) {
        this.report = this.getInterceptFieldCallback() == null ? report : (Report) this
                .getInterceptFieldCallback().writeObject(this, "report", this.report, report);
    }
	
	/**Interface Getter for field {@value interceptFieldCallback}.*/
	public InterceptFieldCallback getInterceptFieldCallback() {
		// These two methods make up the InterceptFieldEnabled contract; until
		// setInterceptFieldCallback is called, every $cglib method works on the plain fields.
		return this.interceptFieldCallback;
	}
	/**Interface Setter for field {@value interceptFieldCallback}.
	 */
	public void setInterceptFieldCallback(
			InterceptFieldCallback interceptFieldCallback) {
		this.interceptFieldCallback = interceptFieldCallback;
	}
	/**
	 * Transient, so Java serialization does not write it and a deserialized message starts without
	 * a callback.
	 */
	private transient InterceptFieldCallback interceptFieldCallback;

	/**Getter for field {@value name}.*/
	public String getName() {
		// Null is turned into an empty string, so through this getter an unset name and an empty
		// name cannot be told apart.
		if (this.$cglib_read_name() == null) {
			return "";
		} else {
			return $cglib_read_name();
		}
	}
	/**Setter for field {@value name}.*/
	public void setName(String name) {
		this.$cglib_write_name(name);
	}
	
	/**Getter for field {@value description}.*/
	public String getDescription() {
		if (this.$cglib_read_description() == null) {
			return "";
		} else {
			return $cglib_read_description();
		}
	}
	/**Setter for field {@value description}.*/
	public void setDescription(String description) {
		this.$cglib_write_description(description);
	}
	
	/**Getter for the time stored in field {@value timeLongValue}.*/
	public Date getTime() {
		// A missing timestamp yields new Date(0), the epoch start, instead of null; a stored 1000
		// gives a Date one second after the epoch.
		if (this.getTimeLongValue() == null) {
			return new Date(0);
		} else {
			// Goes through getTimeLongValue, so a callback-provided value is used, and the Long is
			// unboxed only after the null check above.
			return new Date(getTimeLongValue());
		}
	}
	/**Setter for the time stored in field {@value timeLongValue}.*/
	public void setTime(Date time) {
		// time must not be null because getTime() is called on it; the milliseconds are boxed to
		// Long and stored, so getTime later returns an equal Date, not the same object.
		this.$cglib_write_timeLongValue(time.getTime());
	}
	
	/**Getter for field {@value valuation}.*/
	public ValuationEnum getValuation() {
		return this.$cglib_read_valuation();
	}
	/**Setter for field {@value valuation}.*/
	public void setValuation(ValuationEnum valuation) {
		this.$cglib_write_valuation(valuation);
	}

	/**Getter for field {@value report}.*/
	public Report getReport() {
		return this.$cglib_read_report();
	}
	/**Setter for field {@value report}.*/
	public void setReport(Report report) {
		this.$cglib_write_report(report);
	}
	/**Getter for field {@value timeLongValue}.*/
	public Long getTimeLongValue() {
		return this.$cglib_read_timeLongValue();
	}
	
	/**Setter for field {@value timeLongValue}.*/
	public void setTimeLongValue(Long timeLongValue) {
		this.$cglib_write_timeLongValue(timeLongValue);
	}
	
	public Modelmessage reload(DbSession session) {
		// Fetches this message again by id from the given session and returns that instance
		// instead of updating this one.
		return (Modelmessage) session.get(Modelmessage.class, this.getId());
	}
	
	@Override
	protected boolean hasRightsTo(DbSession session, Userrole rights, AuthorizationKind kind) {
		// A report must be set before this is called; permission for a message is exactly the
		// permission of its report.
		return this.getReport().hasRightsTo(session, rights, kind);
	}
}

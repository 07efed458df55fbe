/*
 * Holds one stored signal: a label, a group name, links to a Measuredata and a Measurement, and
 * its samples as a Blob of a GZIP-compressed, Java-serialized array. setData serializes and
 * compresses a double[] into an in-memory Blob and stores it through setSignalData. getData
 * reverses that, accepts either float[] or double[], and keeps the decoded doubles in
 * signalDataTmp until setSignalData clears them. Every field read and write goes through a
 * $cglib_read_/$cglib_write_ pair, which passes the value through the InterceptFieldCallback when
 * one is set and uses the field directly otherwise. Access checks defer to the linked Measuredata
 * first, then to the Measurement.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

import org.hibernate.lob.BlobImpl;

public class Signal extends ReportModelEntity implements Serializable, InterceptFieldEnabled {

	private static final long serialVersionUID = -3899301637107608674L;

	private String label;
	private String groupname;
	private Blob signalData;
	private Measuredata measuredata;
	private Measurement measurement;

	/**
	 * Decoded samples kept after the first successful getData call, so the Blob is read and
	 * decompressed only once per instance, until setSignalData replaces it.
	 */
	private double[] signalDataTmp;

	public Signal() {
		// The callback field has no value yet during construction, so this write goes straight to
		// the field and the instance starts with no cached samples.
		$cglib_write_signalDataTmp(null);
	}

	public String getLabel() {
		return $cglib_read_label();
	}

	public void setLabel(String label) {
		$cglib_write_label(label);
	}

	public String getGroupname() {
		return $cglib_read_groupname();
	}

	public void setGroupname(String groupname) {
		$cglib_write_groupname(groupname);
	}

	public Blob getSignalData() {
		return $cglib_read_signalData();
	}

	public void setSignalData(Blob signalData) {
		$cglib_write_signalData(signalData);
		// The cache must be cleared together with the Blob, otherwise getData would keep returning
		// the samples decoded from the previous Blob.
		$cglib_write_signalDataTmp(null);
	}

	public Measuredata getMeasuredata() {
		return $cglib_read_measuredata();
	}

	public void setMeasuredata(Measuredata measuredata) {
		$cglib_write_measuredata(measuredata);
	}

	public Measurement getMeasurement() {
		return $cglib_read_measurement();
	}

	public void setMeasurement(Measurement measurement) {
		$cglib_write_measurement(measurement);
	}

	public double[] getData() throws SQLException, IOException, ClassNotFoundException {

		// A cache hit returns the same array instance each time, so a caller that changes its
		// elements changes what later calls see.
		if ($cglib_read_signalDataTmp() != null) {
			return $cglib_read_signalDataTmp();
		}
		// Without a Blob the result is null and nothing is cached, so a Blob set later is still
		// read on the next call.
		if (getSignalData() == null) {
			return null;
		}
		// The bytes flow from the Blob stream through GZIP decompression into object
		// deserialization, and closing the outer stream closes the chain. A failing Blob read
		// surfaces as SQLException, bad GZIP data as IOException, and an unknown class as
		// ClassNotFoundException.
		try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(getSignalData().getBinaryStream()))) {
			Object o = ois.readObject();

			// older records were stored as float[]
			if (o instanceof float[]) {
				float[] fArray = (float[]) o;
				$cglib_write_signalDataTmp(Signal.convertFloatsToDoubles(fArray));
			} else {
				// Any object other than float[] or double[] throws ClassCastException here. A
				// serialized null is cached as null, so each later call reads the Blob again.
				$cglib_write_signalDataTmp((double[]) o);
			}
		}

		return $cglib_read_signalDataTmp();
	}

	/**
	 * Each float is widened exactly, so 0.1f becomes 0.10000000149011612 rather than 0.1. A null
	 * input gives null, although getData only calls this after its float[] type check.
	 */
	private static double[] convertFloatsToDoubles(float[] input) {
		if (input == null)
			return null;
		double[] output = new double[input.length];
		for (int i = 0; i < input.length; i++)
			output[i] = input[i];
		return output;
	}

	public String getStringData() throws SQLException, IOException, ClassNotFoundException {
		// The second getData call in the loop hits the cache, so the Blob is decoded only once
		// here.
		if (getData() == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder();
		buffer.append("[");
		for (double d : getData()) {
			buffer.append(d).append(",");
		}
		// The check trims the trailing comma only when at least one value was appended: {1.5, 2.0}
		// gives "[1.5,2.0]", and an empty array gives "[]".
		if (buffer.length() > 1) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		buffer.append("]");

		return buffer.toString();
	}

	public void setData(double[] data) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			try (GZIPOutputStream gos = new GZIPOutputStream(baos)) {

				// The array is written as a single serialized object, which is the form getData
				// expects to read back.
				ObjectOutputStream oos = new ObjectOutputStream(gos);
				oos.writeObject(data);

				// finish writes the GZIP trailer before the buffer is copied, and without it the
				// stored bytes would not decompress completely.
				gos.finish();
			}

		} catch (IOException e) {
			// An IOException is only printed, and the method still builds the Blob from whatever
			// bytes the buffer holds.
			e.printStackTrace();
		}

		// wrap the compressed in memory byte[] in an InputStram
		final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

		// because the InputStream is obtained by reading an in memory
		// byte[] its not necessary to close it.
		BlobImpl blob = new BlobImpl(bais, baos.size());
		// Going through setSignalData also clears the cached samples, so the next getData call
		// decodes these new bytes.
		setSignalData(blob);
	}

	@Override
	public Signal reload(final DbSession session) {
		// Loads a fresh copy of this row by its id from the given session.
		return (Signal) session.get(Signal.class, getId());
	}

	@Override
	protected boolean hasRightsTo(final DbSession session, final Userrole user, final AuthorizationKind kind) {
        // A signal with neither a Measuredata nor a Measurement is allowed for every user and
        // kind. When both are set, only the Measuredata decides.
        if (getMeasuredata() != null)
        {
            return getMeasuredata().hasRightsTo(session, user, kind);
        } 
        else
        	if (getMeasurement() != null)
        		return getMeasurement().hasRightsTo(session, user, kind);
        	else         
        		return true;
	}
	
    /**
     * Being transient, the callback is not serialized, so a deserialized instance reads and writes
     * its fields directly until a callback is set again.
     */
    private transient InterceptFieldCallback interceptFieldCallback; 
	@Override
    public InterceptFieldCallback getInterceptFieldCallback() 
    { 
        return interceptFieldCallback; 
    } 
 
 
    public void setInterceptFieldCallback(InterceptFieldCallback callback) 
    { 
        interceptFieldCallback = callback ; 
    } 
 
    /**
     * Every read accessor follows this pattern: with no callback it returns the field, otherwise
     * it returns whatever the callback's readObject gives back for the field name and current
     * value.
     */
    public String $cglib_read_label() { 
        String value = this.label; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( String ) this.getInterceptFieldCallback().readObject(this,"label",value); 
    } 
 
    /**
     * Every write accessor follows this pattern: with a callback, the field receives the
     * callback's writeObject result, given the old and new values, rather than the new value
     * itself.
     */
    public void $cglib_write_label(String value){ 
        this.label = ( this.getInterceptFieldCallback() == null) ? value : ( String ) this.getInterceptFieldCallback().writeObject(this,"label", this.label, value); 
    } 
 
    public String $cglib_read_groupname() { 
        String value = this.groupname; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( String ) this.getInterceptFieldCallback().readObject(this,"groupname",value); 
    } 
 
    public void $cglib_write_groupname(String value){ 
        this.groupname = ( this.getInterceptFieldCallback() == null) ? value : ( String ) this.getInterceptFieldCallback().writeObject(this,"groupname", this.groupname, value); 
    } 
 
    public Blob $cglib_read_signalData() { 
        Blob value = this.signalData; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Blob ) this.getInterceptFieldCallback().readObject(this,"signalData",value); 
    } 
 
    public void $cglib_write_signalData(Blob value){ 
        this.signalData = ( this.getInterceptFieldCallback() == null) ? value : ( Blob ) this.getInterceptFieldCallback().writeObject(this,"signalData", this.signalData, value); 
    } 
 
    public Measuredata $cglib_read_measuredata() { 
        Measuredata value = this.measuredata; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Measuredata ) this.getInterceptFieldCallback().readObject(this,"measuredata",value); 
    } 
 
    public void $cglib_write_measuredata(Measuredata value){ 
        this.measuredata = ( this.getInterceptFieldCallback() == null) ? value : ( Measuredata ) this.getInterceptFieldCallback().writeObject(this,"measuredata", this.measuredata, value); 
    } 
 
    public Measurement $cglib_read_measurement() { 
        Measurement value = this.measurement; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( Measurement ) this.getInterceptFieldCallback().readObject(this,"measurement",value); 
    } 
 
    public void $cglib_write_measurement(Measurement value){ 
        this.measurement = ( this.getInterceptFieldCallback() == null) ? value : ( Measurement ) this.getInterceptFieldCallback().writeObject(this,"measurement", this.measurement, value); 
    } 
 
    public double[] $cglib_read_signalDataTmp() { 
        double[] value = this.signalDataTmp; 
        return ( this.getInterceptFieldCallback() == null) ? value : ( double[] ) this.getInterceptFieldCallback().readObject(this,"signalDataTmp",value); 
    } 
 
    public void $cglib_write_signalDataTmp(double[] value){ 
        this.signalDataTmp = ( this.getInterceptFieldCallback() == null) ? value : ( double[] ) this.getInterceptFieldCallback().writeObject(this,"signalDataTmp", this.signalDataTmp, value); 
    } 
}

/*
 * Checks that signal values are stored and read back through the entity. The test writes doubles
 * twice on the same signal, an empty array, data written directly as a compressed float array, and
 * a signal with no data at all. Everything is saved in one transaction and reloaded in a new
 * session, where getData and getStringData are compared.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import org.hibernate.lob.BlobImpl;
import org.junit.After;
import org.junit.Test;

/**
 * J17: signal values survive save and reload, a second setData replaces the first; old float
 * data reads as doubles.
 */
public class SignalTest {

	private DbConnection connection;

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@Test
	public void valuesSurviveSaveAndReload() throws Exception {
		connection = TestSupport.connectNewProject("signals");
		DbSession session = connection.createSession();
		session.beginTransaction();
		Measuredata measuredata = new Measuredata();
		// The measuredata is attached to a new report on the root project before save, and each
		// signal is attached to this measuredata.
		TestSupport.report(session, "report", ProjectHome.getRootProject(session)).addMeasuredata(measuredata);
		session.save(measuredata);
		Signal doubles = signal(session, measuredata);
		doubles.setData(new double[] { 1, 2 });
		assertArrayEquals(new double[] { 1, 2 }, doubles.getData(), 0);
		// The second setData on the same signal must replace the first array entirely, which the
		// reload below checks again.
		doubles.setData(new double[] { 1.5, -2.0, 3.25 });
		assertArrayEquals(new double[] { 1.5, -2.0, 3.25 }, doubles.getData(), 0);
		Signal empty = signal(session, measuredata);
		empty.setData(new double[0]);
		Signal floats = signal(session, measuredata);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the object stream also finishes the gzip stream and writes its trailer;
		// toByteArray is called only after that, so the blob is complete.
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
			out.writeObject(new float[] { 1.5f, 2.25f });
		}
		// The float array is stored as the blob directly, bypassing setData.
		floats.setSignalData(new BlobImpl(bytes.toByteArray()));
		Signal none = signal(session, measuredata);
		session.commitTransaction();

		session = connection.createSession();
		session.beginTransaction();
		assertArrayEquals(new double[] { 1.5, -2.0, 3.25 }, load(session, doubles).getData(), 0);
		// The string form has no spaces between values. An empty array gives [], and a signal that
		// never got data gives null.
		assertEquals("[1.5,-2.0,3.25]", load(session, doubles).getStringData());
		assertEquals("[]", load(session, empty).getStringData());
		// 1.5f and 2.25f are exact in binary, so widening to double gives exactly 1.5 and 2.25,
		// and a delta of 0 works.
		assertArrayEquals(new double[] { 1.5, 2.25 }, load(session, floats).getData(), 0);
		assertNull(load(session, none).getStringData());
		session.commitTransaction();
	}

	private static Signal signal(DbSession session, Measuredata measuredata) {
		Signal signal = new Signal();
		signal.setLabel("signal");
		measuredata.addSignal(signal);
		session.save(signal);
		return signal;
	}

	private static Signal load(DbSession session, Signal signal) {
		return (Signal) session.get(Signal.class, signal.getId());
	}
}

/*
 * Stores a measurement whose blob holds gzip-compressed bytes, exports it with
 * MeasurementUtil.saveToFile, and expects the file to contain the bytes as they were before
 * compression. Each run uses a new project that tearDown drops.
 */
package de.vw.exam.client.report.datamodel.util;

import static org.junit.Assert.assertArrayEquals;

import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.hibernate.lob.BlobImpl;
import org.junit.After;
import org.junit.Test;

/**
 * J15: exporting a measurement writes the uncompressed bytes of its stored data.
 */
public class MeasurementUtilTest {

	/**
	 * Kept as a field so tearDown can drop the project even when the test fails.
	 */
	private DbConnection connection;

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@Test
	public void theExportedFileHoldsTheUncompressedData() throws Exception {
		connection = TestSupport.connectNewProject("export");
		byte[] raw = "MDF     4.10    measured values".getBytes(StandardCharsets.US_ASCII);
		DbSession session = connection.createSession();
		session.beginTransaction();
		Measurement measurement = new Measurement();
		measurement.setName("measured");
		measurement.setReport(TestSupport.report(session, "with measurement", ProjectHome.getRootProject(session)));
		// The blob holds only the compressed form, so a file equal to raw shows that the export
		// decompressed it.
		measurement.setData(new BlobImpl(ReportFixture.gzip(raw)));
		session.save(measurement);
		session.commitTransaction();

		Path file = Files.createTempFile("measurement", ".mf4");
		try {
			MeasurementUtil.saveToFile(measurement, file.toString());
			assertArrayEquals(raw, Files.readAllBytes(file));
		} finally {
			// The temporary file is removed whether or not the assertion passes.
			Files.delete(file);
		}
	}
}

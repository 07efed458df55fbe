/*
 * Gzip decompression helper that streams a compressed input straight into a file on disk; the
 * class only holds static methods and cannot be instantiated.
 */
package de.vw.exam.client.utilities.util.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Helpers for the gzip-compressed data the report model stores.
 */
public final class CompressData {

	private CompressData() {
	}

	/**
	 * Uncompresses the gzip stream into the named file, which is created or overwritten. The stream
	 * is read to its end but not closed.
	 */
	public static void doUncompressToFile(InputStream compressed, String filename) throws IOException {
		// The GZIPInputStream constructor reads the gzip header at once, so input that is not gzip
		// fails here with an IOException before the output file is opened or created.
		GZIPInputStream in = new GZIPInputStream(compressed);
		try (OutputStream out = new FileOutputStream(filename)) {
			in.transferTo(out);
		}
	}
}

/*
 * Reads a whole input stream into one string, copying 4096 bytes at a time, and closes the stream
 * through try-with-resources even when a read throws.
 */
package com.qualetra.sdk.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JSONReader {
	private final InputStream inputStream;

	public JSONReader(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public String getJsonString() throws IOException {
		try (InputStream in = inputStream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding only once at the end keeps multi-byte UTF-8 characters whole when they are
			// split across chunks.
			return out.toString("UTF-8");
		}
	}
}

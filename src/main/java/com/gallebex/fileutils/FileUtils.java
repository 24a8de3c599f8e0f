/*
 * Reads a whole file into memory and returns it as Base64 without line breaks.
 */
package com.gallebex.fileutils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Returns the file's bytes as one line of Base64.
	 */
	public static String getBase64FromFileName(String path) throws IOException {
		InputStream is = new FileInputStream(path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at end of file; the stream is closed
			// even when a read fails.
			while ((n = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}

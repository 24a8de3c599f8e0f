/*
 * Stores and reads named text files in one subfolder of the app's internal files directory.
 * saveTextFile creates the folder on first write, and getTextFile and deleteFile work on the same
 * names within it.
 */
package com.gallebex.fileutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Named files in a folder of the app's own storage (files dir / folderName).
 */
public class FileCache {

	private File cacheDir;

	/**
	 * type tells what the folder holds; only "text" files are used.
	 */
	public FileCache(Context context, String folderName, String type) {
		cacheDir = new File(context.getFilesDir(), folderName);
	}

	/**
	 * Writes data as UTF-8, replacing any earlier file of that name.
	 */
	public void saveTextFile(String data, String name) throws IOException {
		// FileOutputStream fails when the folder is missing, so the folder is created before the
		// first write.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(new File(cacheDir, name)), "UTF-8");
		try {
			writer.write(data);
		} finally {
			// Closed in finally so the file handle is released even when the write throws.
			writer.close();
		}
	}

	/**
	 * Returns the file's content, or null when the file does not exist. The caller closes it.
	 */
	public InputStream getTextFile(String name) throws FileNotFoundException {
		File file = new File(cacheDir, name);
		// A missing file gives null rather than an exception.
		if (!file.exists()) {
			return null;
		}
		return new FileInputStream(file);
	}

	public void deleteFile(String name) {
		new File(cacheDir, name).delete();
	}
}

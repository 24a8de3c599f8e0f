/*
 * Both string fields start null and are filled only through the setters; the class offers no
 * getters to read them back.
 */
package com.gallebex.pharmadeal.data;

/**
 * A row of the "images" table: a file name and its stored path or data.
 */
public class Image {

	private String fileName;
	private String imagePath;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}

/*
 * Holds an int id, a list of image strings and notes, the same shape as CustPrescription.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.List;

/**
 * A prescription of a NewOrder: image paths (or encoded images) and notes.
 */
public class NewCustPrescription {

	private int id;
	/**
	 * Null until set. The getter returns the stored list itself, so changes made through it show
	 * here.
	 */
	private List<String> images;
	private String notes;

	public NewCustPrescription() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * The images list prints through its toString.
	 */
	@Override
	public String toString() {
		return "NewCustPrescription [id=" + id + ", images=" + images
				+ ", notes=" + notes + "]";
	}

}

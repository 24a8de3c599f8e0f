package com.gallebex.pharmadeal.common;

/**
 * Receives a file name paired with an edit-text id string.
 */
public interface ImageResultListener {
	public void ImageResult(String editTextId,String filename);
}

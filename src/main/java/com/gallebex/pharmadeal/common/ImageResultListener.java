package com.gallebex.pharmadeal.common;

/**
 * Receives an image's full-size path paired with its thumbnail path.
 */
public interface ImageResultListener {
	public void ImageResult(String originalImage,String thumbImage);
}

/*
 * Plain ImageView subclass with only the XML inflation constructor; it adds no behaviour to
 * ImageView.
 */
package com.gallebex.pharmadeal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that shows a prescription image at full size. */
public class ADZoomImageView extends ImageView {

	public ADZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

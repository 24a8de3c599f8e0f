package com.gallebex.pharmadeal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** ImageView for a full-size image that can be pinched to zoom (1x to 4x). */
public class ADZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;

	public ADZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
						setScaleX(scale);
						setScaleY(scale);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}
}

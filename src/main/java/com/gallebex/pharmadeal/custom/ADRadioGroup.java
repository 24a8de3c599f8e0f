/*
 * Plain RadioGroup subclass with only the XML inflation constructor, so it is created from layouts
 * and behaves like RadioGroup.
 */
package com.gallebex.pharmadeal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** RadioGroup used in layouts for the segmented drugs/prescriptions switch. */
public class ADRadioGroup extends RadioGroup {

	public ADRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

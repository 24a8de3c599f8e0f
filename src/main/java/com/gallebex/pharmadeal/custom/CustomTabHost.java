/*
 * A TabHost subclass that only forwards the single-Context constructor and adds no behaviour.
 */
package com.gallebex.pharmadeal.custom;

import android.content.Context;
import android.widget.TabHost;

public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context) {
		super(context);
		
	}
}

package com.gallebex.pharmadeal.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host shadow: getParent() answers the real parent that LocalActivityManager set. */
@Implements(Activity.class)
public class ShadowRealParent extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}

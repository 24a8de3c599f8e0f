package com.gallebex.pharmadeal.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shadow: the real TabHost, so intent tabs start their activities as on a device. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}

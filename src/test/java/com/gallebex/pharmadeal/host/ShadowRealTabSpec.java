package com.gallebex.pharmadeal.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host shadow: the real TabHost.TabSpec. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}

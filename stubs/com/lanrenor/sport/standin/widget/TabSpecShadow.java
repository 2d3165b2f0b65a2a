// Stand-in for the device's TabHost.TabSpec under Robolectric, whose own shadow keeps the indicator
// and content to itself: this plain shadow (named in robolectric.properties) lets the framework's
// TabSpec run, as TabHostShadow does for the TabHost.
package com.lanrenor.sport.standin.widget;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}

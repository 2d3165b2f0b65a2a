// Stand-in for the device's TabHost under Robolectric, whose own shadow adds each tab's indicator
// straight onto the TabHost: this plain shadow (named in robolectric.properties) lets the framework's
// TabHost run, so the indicators sit in the TabWidget and a tap on one switches the tab.
package com.lanrenor.sport.standin.widget;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}

package com.weldanor.LaoXin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: gives back the real TabHost, whose TabWidget Robolectric's shadow leaves empty. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

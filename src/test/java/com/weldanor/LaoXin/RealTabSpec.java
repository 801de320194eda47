package com.weldanor.LaoXin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host configuration: gives back the real TabHost.TabSpec (see RealTabHost). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

package com.weldanor.LaoXin;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host configuration: the Facebook SDK binds Google's ad-id service, which Robolectric answers
 * with a null binder; declaring it unbindable keeps that off the main looper.
 */
public class TestLaoXinApp extends LaoXinApp {
	@Override
	public void onCreate() {
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		super.onCreate();
	}
}

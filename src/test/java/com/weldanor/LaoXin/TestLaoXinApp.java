package com.weldanor.LaoXin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/**
 * Host configuration: grants the manifest's permissions at install, as a device does for the
 * app's target SDK; and, as the Facebook SDK binds Google's ad-id service, which Robolectric
 * answers with a null binder, declares that service unbindable.
 */
public class TestLaoXinApp extends LaoXinApp {
	@Override
	public void onCreate() {
		try {
			shadowOf(this).grantPermissions(getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		super.onCreate();
	}
}

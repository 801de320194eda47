// Stand-in for the push service's registration (com.google.android.gms.gcm.GoogleCloudMessaging),
// written for this project from its callers; not the vendor's code. No network: the token is a
// stable UUID derived from the package name and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String seed = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString();
	}
}

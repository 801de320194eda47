// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written for this project from its
// callers; not the vendor's code.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}

// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written for this project from its
// callers; not the vendor's code.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

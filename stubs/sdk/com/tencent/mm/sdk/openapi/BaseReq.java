// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written for this project from its
// callers; not the vendor's code.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	private final int type;

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

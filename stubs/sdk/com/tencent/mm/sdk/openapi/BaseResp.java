// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written for this project from its
// callers; not the vendor's code.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;

	public static final class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}
}

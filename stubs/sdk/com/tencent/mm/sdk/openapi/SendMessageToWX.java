// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written for this project from its
// callers; not the vendor's code.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	private static final int COMMAND_SEND_MESSAGE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		public Req() {
			super(COMMAND_SEND_MESSAGE);
		}
	}
}

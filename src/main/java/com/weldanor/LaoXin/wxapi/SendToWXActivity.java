/*
 * Short-lived activity that shares one web link to WeChat and closes at once. onCreate reads the
 * flag, title, description and link from intent extras and creates the WeChat API handle. initView
 * then builds a webpage message, sends it to either a chat or the moments timeline, and finishes.
 * Absent extras leave the strings null and the flag 0, and 0 selects the chat option.
 */
package com.weldanor.LaoXin.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.weldanor.LaoXin.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class SendToWXActivity extends Activity {

	/**
	 * These are the values of the "WECHATFLAG" extra; any value other than OPTION_WECHAT_CONTACT
	 * is treated as moments.
	 */
	public static final int OPTION_WECHAT_CONTACT = 0;
	public static final int OPTION_WECHAT_MOMENTS = 1;


	private IWXAPI api;

	private String sharedTitle, sharedDesciption, sharedLink;
	private int weChatFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			if(extras.containsKey("WECHATFLAG")){
				weChatFlag = extras.getInt("WECHATFLAG");
			}		
			if(extras.containsKey("SHAREDTITLE")){
				sharedTitle = extras.getString("SHAREDTITLE");
			}		
			if(extras.containsKey("SHAREDDESCRIPTION")){
				sharedDesciption = extras.getString("SHAREDDESCRIPTION");
			}		
			if(extras.containsKey("SHAREDLINK")){
				sharedLink = extras.getString("SHAREDLINK");
			}
		}

		// App id of this app on the weChat platform
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		setContentView(R.layout.activity_blank);

		initView();
	}

	private void initView(){			
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = sharedLink;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// Chat messages use the app name as the title and the shared title as the text. Moments
		// posts show the shared title and description instead.
		if(weChatFlag == OPTION_WECHAT_CONTACT){
			msg.title = getResources().getString(R.string.app_name);
			msg.description = sharedTitle;
		}else{
			msg.title = sharedTitle;
			msg.description = sharedDesciption;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		if(weChatFlag == OPTION_WECHAT_CONTACT){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		api.sendReq(req);
		// The activity finishes right after sending and does not wait for a reply from WeChat.
		this.finish();
	}

	private String buildTransaction(final String type) {
		// Appends the millisecond clock value to the type; a null type yields just the clock
		// value.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}

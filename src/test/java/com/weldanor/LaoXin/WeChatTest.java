/*
 * Robolectric tests of the WeChat entry points: WeChat's refresh broadcast makes the app register
 * its app id with WXAPIFactory, and WXEntryActivity, started with a response, passes control on to
 * the main screen, which loads the categories.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weldanor.LaoXin.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's registration broadcast and WeChat starting the app. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends AppTestBase {

	@Test
	public void theRefreshBroadcastRegistersTheApp() {
		// Cleared so that only the broadcast can set the value asserted below.
		WXAPIFactory.registeredAppId = null;

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
	}

	@Test
	public void startedByAWeChatResponseItStillOpensTheMainScreen() {
		Intent response = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 2)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);

		// WXEntryActivity starts MainActivity even when it was opened only to deliver a response.
		Intent main = nextStarted(start(WXEntryActivity.class, response));

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The category load runs in the background; once the flag is 1 the list holds five
		// categories.
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);
		assertEquals(5, LaoXinApp.listNewsCategory.size());
	}
}

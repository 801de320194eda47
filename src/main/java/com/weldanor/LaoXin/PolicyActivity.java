package com.weldanor.LaoXin;

import android.os.Bundle;

/**
 * The privacy policy page, whose address came with the device registration.
 */
public class PolicyActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("URL", LaoXinApp.POLICY_SOURCE_URL);
		super.onCreate(savedInstanceState);
	}
}

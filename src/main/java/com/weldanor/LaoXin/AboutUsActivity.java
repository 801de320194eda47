package com.weldanor.LaoXin;

import android.os.Bundle;

/**
 * The about us page, whose address came with the device registration.
 */
public class AboutUsActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("URL", LaoXinApp.ABOUTUS_SOURCE_URL);
		super.onCreate(savedInstanceState);
	}
}

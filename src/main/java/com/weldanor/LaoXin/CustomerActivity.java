package com.weldanor.LaoXin;

import android.os.Bundle;

/**
 * The customer service page, whose address came with the device registration.
 */
public class CustomerActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("URL", LaoXinApp.CUSTOMER_SOURCE_URL);
		super.onCreate(savedInstanceState);
	}
}

package com.weldanor.LaoXin;

import android.os.Bundle;

/**
 * The career page, whose address came with the device registration.
 */
public class CareerActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("URL", LaoXinApp.CAREER_SOURCE_URL);
		super.onCreate(savedInstanceState);
	}
}

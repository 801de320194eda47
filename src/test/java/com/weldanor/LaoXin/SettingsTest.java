/*
 * Robolectric tests of the settings screen, opened from drawer item 5 of the main screen. The
 * version label, the four web pages, each of which must load the URL held in a static LaoXinApp
 * field, and the advertise row, which hands its URL to another app, are checked. pageOf taps a
 * row, checks which page class was started, starts it and returns the URL its WebView last loaded.
 * The friends-link and push rows must ask a signed-out user to log in and start nothing.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and its pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/**
	 * Set by openSettings; pageOf and the tests read it.
	 */
	private SettingsActivity settings;

	private void openSettings() {
		MainActivity main = launchMain();
		tapDrawer(main, 5);
		settings = start(SettingsActivity.class, nextStarted(main));
	}

	/** Taps a settings row and returns the URL the page it opens loads. */
	private String pageOf(int row, Class<? extends WebViewActivity> page) {
		settings.findViewById(row).performClick();
		Intent intent = nextStarted(settings);
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// Builds the page from the recorded intent so that its WebView actually loads.
		return shadowOf(start(page, intent).webView).getLastLoadedUrl();
	}

	@Test
	public void versionLabelAndPagesFromTheRegistrationLinks() {
		// The pages take their URLs from these static fields, so the fields are set before the
		// screen opens.
		LaoXinApp.POLICY_SOURCE_URL = server.endpoint() + "page/policy.html";
		LaoXinApp.CUSTOMER_SOURCE_URL = server.endpoint() + "page/customer.html";
		LaoXinApp.CAREER_SOURCE_URL = server.endpoint() + "page/career.html";
		LaoXinApp.ABOUTUS_SOURCE_URL = server.endpoint() + "page/aboutus.html";
		LaoXinApp.ADVERTISE_SOURCE_URL = server.endpoint() + "page/advertise.html";
		openSettings();

		assertEquals("Version 1", ((TextView) settings.findViewById(R.id.lblVersion)).getText().toString());
		assertEquals(LaoXinApp.POLICY_SOURCE_URL, pageOf(R.id.lytPolicy, PolicyActivity.class));
		assertEquals(LaoXinApp.CUSTOMER_SOURCE_URL, pageOf(R.id.lytCustomer, CustomerActivity.class));
		assertEquals(LaoXinApp.CAREER_SOURCE_URL, pageOf(R.id.lytCareer, CareerActivity.class));
		assertEquals(LaoXinApp.ABOUTUS_SOURCE_URL, pageOf(R.id.lytAboutUs, AboutUsActivity.class));

		settings.findViewById(R.id.lytAdvertise).performClick();
		Intent advertise = nextStarted(settings);
		// Advertising is not shown in-app: the row fires ACTION_VIEW with the URL as its data, for
		// whichever app handles it.
		assertEquals(Intent.ACTION_VIEW, advertise.getAction());
		assertEquals(LaoXinApp.ADVERTISE_SOURCE_URL, advertise.getDataString());
	}

	@Test
	public void friendsLinkAndPushSettingsAskForLoginWhenLoggedOut() {
		openSettings();

		for (int row : new int[] {R.id.lytLink, R.id.lytPush}) {
			settings.findViewById(row).performClick();
			View login = dialogView(settings, "LoginDlg");
			// Each of the two rows sets this static to 100 before showing the login dialog.
			assertEquals(100, LaoXinApp.currentRequestLoginMethod);
			login.findViewById(R.id.btn_cancel).performClick();
			// Lets the cancel's dismissal finish before the next row is tapped.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Cancelling the login leaves both rows without a started activity.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}

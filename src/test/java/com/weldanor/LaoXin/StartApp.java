package com.weldanor.LaoXin;

import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weldanor.LaoXin.dbobjects.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the web service replacement on a
 * free port, launches the app from its launcher activity under Robolectric, follows it to the
 * main screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void showMainScreen() {
		System.out.println("Web service replacement at " + server.endpoint());
		MainActivity main = launchMain();
		TabWidget tabs = main.mTabHost.getTabWidget();
		StringBuilder labels = new StringBuilder(((TextView) main.findViewById(R.id.txt_tab_newsFeed)).getText());
		for (int i = 0; i < tabs.getTabCount() - 1; i++) {
			labels.append(" | ").append(((TextView) tabs.getChildTabViewAt(i)).getText());
		}
		System.out.println("Tabs: " + labels);

		ListView list = feedList(main, 0);
		System.out.println("News feed:");
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			System.out.println("  " + ((News) list.getAdapter().getItem(i)).newsTitle);
		}
	}
}

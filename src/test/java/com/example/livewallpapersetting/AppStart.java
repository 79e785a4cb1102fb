/*
 * Runs the app under Robolectric the way its host would and prints what the screen shows, rather
 * than asserting anything. start sets a device id and makes this package's wallpaper active,
 * launches SettingActivity, then creates the WallUsedService that onCreate asked for, since
 * Robolectric only records startService intents. Once the themes and thumbnails settle it prints
 * the screen, swipes one page left and prints again.
 */
package com.example.livewallpapersetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;

import com.example.livewallpapersetting.service.WallUsedService;
import com.example.livewallpapersetting.service.WallUsedServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as its host would, against the server stand-in on AppConfig.baseUrl, and prints
 * what the screen shows. Not a test: run with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Sends the app's Log lines, such as failed requests, to standard output.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		WallUsedServiceTest.useWallpaper(app);

		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		Robolectric.buildService(WallUsedService.class, shadowOf(app).getNextStartedService()).create();
		SettingActivityTest.settle(activity);
		// Two more seconds of main-looper time and a second of real time let late work finish
		// before printing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(1000);
		show(activity);

		// A 200 px drag over 40 ms, which SettingActivityTest expects to move to page two.
		SettingActivityTest.swipe(activity.scrollLayout, 300, 100, 10);
		show(activity);
	}

	static void show(SettingActivity activity) {
		System.out.println("title: " + activity.getTitle());
		System.out.println("page: " + activity.pageIndicator.getText());
		for (int page = 0; page < activity.scrollLayout.getChildCount(); page++) {
			GridView grid = (GridView) activity.scrollLayout.getChildAt(page);
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < grid.getChildCount(); i++) {
				items.append("  ").append(SettingActivityTest.name(grid.getChildAt(i)))
						.append(SettingActivityTest.thumbnail(grid.getChildAt(i)) != null ? " (thumbnail set)" : " (no thumbnail)");
			}
			System.out.println("page " + (page + 1) + ":" + items);
		}
	}

}

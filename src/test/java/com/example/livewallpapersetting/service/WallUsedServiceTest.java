/*
 * Checks WallUsedService's report cycle by running its static worker looper under Robolectric and
 * measuring how far off its next scheduled check is. Each test starts a ServerStandIn on a free
 * port, clears its recorded reports, sets a device id and fills AppConfig before start builds the
 * service, and tearDown destroys any service still held. The expected timings are 12 hours after a
 * report while this package's wallpaper is active, 5 s and then 30-minute polls while it is not, a
 * 30-minute retry after a failed report, and a first wait counted from the last stored success.
 */
package com.example.livewallpapersetting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.example.livewallpapersetting.AppConfig;
import com.example.livewallpapersetting.StandInWallpaperService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import stubs.ServerStandIn;

/** Job 1: the usage report, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallUsedServiceTest {

	static final long MINUTE = 60 * 1000;
	static final long HOUR = 60 * MINUTE;

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * workerThread is static, so its looper outlives each test; destroyEndsTheCycle expects
	 * destroy to leave nothing queued on it.
	 */
	Looper worker = WallUsedService.workerThread.getLooper();
	HttpServer server;
	ServiceController<WallUsedService> controller;

	@Before
	public void setUp() throws Exception {
		server = ServerStandIn.start(0);
		ServerStandIn.reports.clear();
		AppConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		AppConfig.init(app);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		server.stop(0);
	}

	/** Makes this package's live wallpaper the active one, as the user would. */
	public static void useWallpaper(Application app) throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, StandInWallpaperService.class));
	}

	void start() {
		controller = Robolectric.buildService(WallUsedService.class).create();
	}

	/** Runs the worker for ms and returns how long until its next check. */
	long run(long ms) {
		shadowOf(worker).idleFor(Duration.ofMillis(ms));
		// The next task's uptime minus now, so a check due 5 s from now gives 5000.
		return shadowOf(worker).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	long storedTime() {
		return app.getSharedPreferences("time_prefs", Context.MODE_PRIVATE).getLong("time", 0);
	}

	@Test
	public void reportsWhileTheWallpaperIsInUse() throws Exception {
		useWallpaper(app);
		start();
		long before = System.currentTimeMillis();

		assertEquals(12 * HOUR, run(1000));
		assertEquals("[applist wp=1 imei=device-1 channelId=0 datastatus=0]", ServerStandIn.reports.toString());
		assertTrue(storedTime() >= before && storedTime() <= System.currentTimeMillis());
	}

	@Test
	public void notInUsePollsEvery5sThenEvery30Minutes() {
		start();

		assertEquals(5000, run(1000));
		// Checks 1 to 20 are each expected to schedule the next one 5 s later, and check 21 to
		// switch to 30 minutes.
		for (int i = 2; i <= 20; i++) {
			assertEquals(5000, run(5000));
		}
		assertEquals(30 * MINUTE, run(5000));
		assertEquals(30 * MINUTE, run(30 * MINUTE));
		assertTrue(ServerStandIn.reports.isEmpty());
	}

	@Test
	public void failedReportRetriesIn30Minutes() throws Exception {
		useWallpaper(app);
		// With ANDROID_ID cleared, AppConfig.imei is null, so ServerStandIn records the report but
		// answers that wp or imei is missing.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		AppConfig.init(app);
		start();
		assertEquals(30 * MINUTE, run(1000));
		assertEquals(1, ServerStandIn.reports.size());

		// With no active network, no new report is expected to reach ServerStandIn and no success
		// time to be stored.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(30 * MINUTE, run(30 * MINUTE));
		assertEquals(1, ServerStandIn.reports.size());
		assertEquals(0, storedTime());
	}

	@Test
	public void startAfterASuccess10HoursAgoWaits2Hours() {
		app.getSharedPreferences("time_prefs", Context.MODE_PRIVATE).edit()
				.putLong("time", System.currentTimeMillis() - 10 * HOUR).commit();
		start();

		// 10 of the 12 hours have passed, so the first check is expected 2 hours out, give or take
		// 1 s.
		assertEquals(2 * HOUR, run(0), 1000);
	}

	@Test
	public void destroyEndsTheCycle() throws Exception {
		useWallpaper(app);
		start();
		controller.destroy();
		controller = null;

		run(24 * HOUR);
		assertEquals("[]", ServerStandIn.reports.toString());
		// Duration.ZERO from getNextScheduledTaskTime means nothing is queued.
		assertEquals(Duration.ZERO, shadowOf(worker).getNextScheduledTaskTime());
	}

}

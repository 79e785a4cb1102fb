/*
 * Checks thumbnail loading through ThemePageAdapter.getView, with items whose iconurl points at a
 * ServerStandIn on a free port. show asks for the first item's view, then alternates short sleeps
 * with main-looper idles until pendingLoads is empty. The tests cover a download cached in
 * AppConfig.cacheDir under the item's id, a cached file serving a second adapter after the server
 * stops, and a missing icon that leaves no bitmap, no file and no pending id.
 */
package com.example.livewallpapersetting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.example.livewallpapersetting.SettingActivityTest.name;
import static com.example.livewallpapersetting.SettingActivityTest.thumbnail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.example.livewallpapersetting.AppConfig;
import com.example.livewallpapersetting.model.AppResource;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import stubs.ServerStandIn;

/** Job 4: thumbnails, through ThemePageAdapter.getView against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemePageAdapterTest {

	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = ServerStandIn.start(0);
		// init fills AppConfig.cacheDir, where the thumbnail files are expected to land.
		AppConfig.init(app);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	AppResource item(int id, String icon) {
		AppResource item = new AppResource();
		item.id = id;
		item.name = "theme" + id;
		item.iconurl = "http://localhost:" + server.getAddress().getPort() + "/icons/" + icon;
		return item;
	}

	/** Shows the first item and waits until its download calls back. */
	static View show(ThemePageAdapter adapter) throws InterruptedException {
		View view = adapter.getView(0, null, null);
		while (!adapter.pendingLoads.isEmpty()) {
			Thread.sleep(10);
			// Each idle runs what the download thread posted to the main looper, including the
			// callback.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	@Test
	public void thumbnailIsShownAndCached() throws Exception {
		View view = show(new ThemePageAdapter(app, Arrays.asList(item(1, "1-Ocean.png")), 0));

		assertNotNull(thumbnail(view));
		assertEquals("theme1", name(view));
		assertTrue(new File(AppConfig.cacheDir, "1").isFile());
	}

	@Test
	public void cachedThumbnailNeedsNoServer() throws Exception {
		show(new ThemePageAdapter(app, Arrays.asList(item(2, "2-Forest.png")), 0));
		server.stop(0);

		// This item has the same id as the first adapter's, so the file downloaded there is
		// expected to serve this view with the server gone.
		View view = show(new ThemePageAdapter(app, Arrays.asList(item(2, "2-Forest.png")), 0));
		assertNotNull(thumbnail(view));
	}

	@Test
	public void failedDownloadCallsBackWithNullAndFreesTheId() throws Exception {
		// missing.png is not in stubs/icons, so ServerStandIn answers 404.
		ThemePageAdapter adapter = new ThemePageAdapter(app, Arrays.asList(item(3, "missing.png")), 0);
		View view = show(adapter);

		assertNull(thumbnail(view));
		assertTrue(adapter.pendingLoads.isEmpty());
		assertFalse(new File(AppConfig.cacheDir, "3").exists());
	}

}

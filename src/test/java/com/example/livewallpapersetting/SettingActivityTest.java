/*
 * Checks the theme screen and its pager against a ServerStandIn started for each test, with
 * AppConfig.baseUrl pointed at it. The list and thumbnails arrive from other threads, so launch
 * waits in settle until the indicator has text and every item has a bitmap. settle, thumbnail,
 * name and swipe also serve AppStart and ThemePageAdapterTest. The tests cover the six-item
 * layout, the error and no-reply texts, and how swipes of different speed and length move the
 * pager.
 */
package com.example.livewallpapersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.livewallpapersetting.view.ThemeScrollLayout;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

import stubs.ServerStandIn;

/** Jobs 2 and 3: the theme screen and its paging, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; baseUrl is static, so the new address stays
		// in place for the rest of the run.
		server = ServerStandIn.start(0);
		AppConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the main looper until the indicator shows something and each item's thumbnail is set. */
	public static SettingActivity settle(SettingActivity activity) throws InterruptedException {
		// Each round sleeps 10 ms so the loader and download threads can run, then idles 20 ms of
		// looper time to deliver what they posted; after 500 rounds it returns anyway and leaves
		// the asserts to fail.
		for (int i = 0; i < 500 && !settled(activity); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return activity;
	}

	static boolean settled(SettingActivity activity) {
		// Every path of showThemes sets the indicator, so empty text means it has not run yet.
		if (activity.pageIndicator.getText().length() == 0) {
			return false;
		}
		for (int page = 0; page < activity.scrollLayout.getChildCount(); page++) {
			GridView grid = (GridView) activity.scrollLayout.getChildAt(page);
			// Fewer child views than adapter items means the grid has not laid them all out yet.
			if (grid.getChildCount() < grid.getCount()) {
				return false;
			}
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (thumbnail(grid.getChildAt(i)) == null) {
					return false;
				}
			}
		}
		return true;
	}

	public static Object thumbnail(View item) {
		Drawable drawable = ((ImageView) item.findViewById(R.id.theme_detail_item)).getDrawable();
		return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
	}

	public static String name(View item) {
		return ((TextView) item.findViewById(R.id.icon_title)).getText().toString();
	}

	/** A swipe from fromX to toX in four moves, stepMs apart. */
	public static void swipe(ThemeScrollLayout layout, int fromX, int toX, int stepMs) {
		long down = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 4; i++) {
			// x moves in even steps: from 300 to 100 it goes to 250, 200, 150 and 100 at 10, 20,
			// 30 and 40 ms, and the up comes one step later.
			int x = fromX + (toX - fromX) * i / 4;
			layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * stepMs, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 5 * stepMs, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	SettingActivity launch() throws InterruptedException {
		return settle(Robolectric.setupActivity(SettingActivity.class));
	}

	@Test
	public void showsTheThemesFourToAPage() throws Exception {
		SettingActivity activity = launch();

		assertEquals("Themes", activity.getTitle());
		assertEquals("1 / 2", activity.pageIndicator.getText().toString());
		assertEquals(2, activity.scrollLayout.getChildCount());
		GridView first = (GridView) activity.scrollLayout.getChildAt(0);
		GridView second = (GridView) activity.scrollLayout.getChildAt(1);
		assertEquals(4, first.getChildCount());
		assertEquals(2, second.getChildCount());
		// ServerStandIn sorts its icon files by name, so Ocean is the first item and Sand the
		// sixth, which is the second on page two.
		assertEquals("Ocean", name(first.getChildAt(0)));
		assertEquals("Sand", name(second.getChildAt(1)));
		assertNotNull(thumbnail(second.getChildAt(1)));
	}

	static class ErrorReply implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			byte[] body = "{\"error_code\":3,\"error\":\"no themes for this channel\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}
	}

	@Test
	public void failedFetchShowsTheError() throws Exception {
		// Swapping the handler keeps the server and port, so only the reply body changes;
		// error_code 3 is non-zero, so showThemes shows the error text.
		server.removeContext("/resourcelist");
		server.createContext("/resourcelist", new ErrorReply());
		assertEquals("no themes for this channel", launch().pageIndicator.getText().toString());

		// With the server stopped the request fails and returns null, which gives the no_reply
		// text and no pages.
		server.stop(0);
		SettingActivity activity = launch();
		assertEquals("No reply from the server", activity.pageIndicator.getText().toString());
		assertEquals(0, activity.scrollLayout.getChildCount());
	}

	@Test
	public void pagerFlingsDragsAndClamps() throws Exception {
		SettingActivity activity = launch();
		ThemeScrollLayout layout = activity.scrollLayout;

		swipe(layout, 300, 100, 10);
		assertEquals(1, layout.getCurScreen());
		assertEquals(1, layout.getCurrentScreenIndex());
		assertEquals("2 / 2", activity.pageIndicator.getText().toString());

		swipe(layout, 100, 250, 10);
		assertEquals(0, layout.getCurScreen());
		assertEquals("1 / 2", activity.pageIndicator.getText().toString());

		layout.setToScreen(0);
		// Two identical slow drags, 100 px at 300 ms a step, are expected to end on page 0 and
		// then on page 1.
		swipe(layout, 300, 200, 300);
		assertEquals(0, layout.getCurScreen());
		swipe(layout, 300, 200, 300);
		assertEquals(1, layout.getCurScreen());

		layout.snapToScreen(5);
		assertEquals(1, layout.getCurScreen());
		assertEquals("2 / 2", activity.pageIndicator.getText().toString());
	}

	@Test
	public void pagerKeepsToThePaddedPageOffsets() throws Exception {
		SettingActivity activity = launch();
		ThemeScrollLayout layout = activity.scrollLayout;
		// Six empty grids bring the pager to eight pages.
		for (int i = 0; i < 6; i++) {
			layout.addView(new GridView(activity));
		}
		shadowOf(Looper.getMainLooper()).idle();

		layout.setToScreen(6);
		// setToScreen is expected to land scrollX exactly on the page's left edge, and a 10 px
		// drag is expected to stay there.
		assertEquals(layout.getChildAt(6).getLeft(), layout.getScrollX());
		swipe(layout, 300, 290, 300);
		assertEquals(6, layout.getCurScreen());

		layout.setToScreen(0);
		// A drag one full width long from page 0 is expected to move only one page.
		swipe(layout, 10 + layout.getWidth(), 10, 300);
		assertEquals(1, layout.getCurScreen());
	}

}

/*
 * Shows the server's theme list as pages of a horizontal pager. onCreate hooks this activity to
 * the pager's screen changes, fills AppConfig's device values, starts WallUsedService and runs
 * LoadThemes on a new thread. LoadThemes records the active network, fetches resourcelist and
 * parses it with Gson, and ShowThemes hands the result to showThemes on the main thread, which
 * builds one two-column GridView per four items. onScreenChanged keeps the pager index and the
 * indicator in step, using the pages count that showThemes stored.
 */
package com.example.livewallpapersetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.example.livewallpapersetting.model.ResourceList;
import com.example.livewallpapersetting.net.ApiClient;
import com.example.livewallpapersetting.net.info.NetworkInfoHolder;
import com.example.livewallpapersetting.service.WallUsedService;
import com.example.livewallpapersetting.view.ScreenChangeListener;
import com.example.livewallpapersetting.view.ThemePageAdapter;
import com.example.livewallpapersetting.view.ThemeScrollLayout;
import com.google.gson.Gson;

/**
 * The start: fetches the theme list and shows it four to a page, and starts the usage report.
 */
public class SettingActivity extends Activity implements ScreenChangeListener {

	ThemeScrollLayout scrollLayout;
	TextView pageIndicator;
	int pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		scrollLayout = findViewById(R.id.scroll_layout);
		pageIndicator = findViewById(R.id.page_indicator);
		scrollLayout.setOnScreenChangeListener(this);

		AppConfig.init(this);
		startService(new Intent(this, WallUsedService.class));
		new Thread(new LoadThemes()).start();
	}

	void showThemes(ResourceList list) {
		if (list == null) {
			pageIndicator.setText(R.string.no_reply);
			return;
		}
		if (list.error_code != 0) {
			pageIndicator.setText(list.error);
			return;
		}
		setTitle(list.title);
		// Rounds up: 6 items give (6 + 3) / 4 = 2 pages, 4 give 1 and 5 give 2.
		pages = (list.listdata.size() + 3) / 4;
		for (int page = 0; page < pages; page++) {
			GridView grid = new GridView(this);
			grid.setNumColumns(2);
			grid.setAdapter(new ThemePageAdapter(this, list.listdata, page));
			scrollLayout.addView(grid);
		}
		pageIndicator.setText("1 / " + pages);
	}

	@Override
	public void onScreenChanged(int index) {
		scrollLayout.setCurrentScreenIndex(index);
		pageIndicator.setText((index + 1) + " / " + pages);
	}

	/** Fetches the list off the main thread and hands it back to it. */
	class LoadThemes implements Runnable {
		@Override
		public void run() {
			// request reads the network from NetworkInfoHolder, so it has to be set first; left
			// null, request returns null and the screen shows no_reply.
			NetworkInfoHolder.info = ApiClient.create(SettingActivity.this);
			String reply = new ApiClient().request(SettingActivity.this, AppConfig.baseUrl + "resourcelist", null);
			// Parsing runs here, off the main thread, and a null reply becomes a null list.
			runOnUiThread(new ShowThemes(reply == null ? null : new Gson().fromJson(reply, ResourceList.class)));
		}
	}

	class ShowThemes implements Runnable {
		final ResourceList list;

		ShowThemes(ResourceList list) {
			this.list = list;
		}

		@Override
		public void run() {
			showThemes(list);
		}
	}

}

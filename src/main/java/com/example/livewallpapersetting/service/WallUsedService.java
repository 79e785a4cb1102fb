/*
 * Background service that checks whether this package's live wallpaper is the active one and, when
 * it is, sends the applist request to the server. onCreate picks the first delay from the stored
 * time of the last successful send. WallUsedCheckTask then runs on a shared worker thread and
 * reposts itself with 5-second, 30-minute or 12-hour delays, using the counter, handler and prefs
 * held here. onDestroy removes the pending task.
 */
package com.example.livewallpapersetting.service;

import android.app.AlarmManager;
import android.app.Service;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.example.livewallpapersetting.AppConfig;
import com.example.livewallpapersetting.net.ApiClient;
import com.example.livewallpapersetting.net.info.NetworkInfoHolder;

import org.json.JSONObject;

public class WallUsedService extends Service {
	
	/**
	 * There is one thread per process, started when the class loads and shared by every instance,
	 * so checks and the network call run off the main thread.
	 */
	static HandlerThread workerThread;
	static long usedIntervalMs;
	static long failRetryMs;
	static long pollIntervalMs;
	
	static {
		workerThread = new HandlerThread("active.op");
		workerThread.start();
		
		
		usedIntervalMs = AlarmManager.INTERVAL_HALF_DAY;
		failRetryMs = AlarmManager.INTERVAL_HALF_HOUR;
		pollIntervalMs = 1000 * 5;
		
	}
	
	private static String buildApiUrl(String operation) {
		return AppConfig.baseUrl + operation;
	}
	
	
	// 状态管理
	int unusedCount;
	/**
	 * Bound to the worker thread's looper in the constructor.
	 */
	Handler handler;
	/**
	 * Replaced by each scheduleCheck; onDestroy removes only the task stored here.
	 */
	Runnable checkTask;
	
	private String okMarker = "ok";
	

	public WallUsedService() {
		handler = new Handler(workerThread.getLooper());
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	
	final boolean isWallpaperInUse() {
		WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
		// A static image wallpaper has no WallpaperInfo, so it counts as not in use.
		return info != null && info.getPackageName().equals(getPackageName());
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		long lastUsedTime = getLastUsedTime();
		
		long current = System.currentTimeMillis();
		long interval = current - lastUsedTime;
		
		// A stored 0 (never sent) makes the interval far larger than 12 hours, so the first check
		// comes after one second.
		if (interval > usedIntervalMs) {
			// immediately
			scheduleCheck(this.getApplicationContext(), 1000);
		} else {
			// after interval
			long delay = interval >= 0 ? interval : 0;
			
			// Waits out the rest of the 12 hours, and at least one second. A send 11 hours ago
			// gives a one-hour delay; a stored time in the future gives interval 0 and the full 12
			// hours.
			delay = usedIntervalMs - delay > 1000 ? usedIntervalMs - delay : 1000;
			
			Log.i("setting", "wall::has posed::delay " + delay);
			
			scheduleCheck(this.getApplicationContext(), delay);
		}
		
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkTask);
		Log.i("setting", "---->onDestroy");
		super.onDestroy();
	}
	
	
	SharedPreferences prefs;
	public long getLastUsedTime() {
		prefs = getApplicationContext().getSharedPreferences("time_prefs", MODE_PRIVATE);
		return prefs.getLong("time", 0);
	}
	public void setLastUsedTime(long time) {
		prefs = getApplicationContext().getSharedPreferences("time_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("time", time);
		// commit writes synchronously; the check task calls this from the worker thread.
		editor.commit();
	}


	public void scheduleCheck(Context context, long delayed) {
		checkTask = new WallUsedCheckTask(this, context);
		handler.postDelayed(checkTask, delayed);
	}
	
	
	/**
	 * Posts the "applist" request for the given wallpaper.
	 * @return true if the server replied "ok"
	 */
	public boolean uploadAppList(Context context, String appId) {

		String req_result = null;
		JSONObject args = null; // 参数

		NetworkInfoHolder.info = ApiClient.create(context);

		String url;
		try {

			// Fills AppConfig on first use when no IMEI is known yet.
			if(AppConfig.imei == null || AppConfig.imei.equals(""))
				AppConfig.init(context);

			args = new JSONObject();
			url = buildApiUrl("applist");
			// The parameters go in the query string; args stays an empty JSONObject.
			url += "?wp=" + appId + "&imei=" + AppConfig.imei + "&channelId=" + AppConfig.channelId + "&datastatus="
					+ 0;
			ApiClient client = new ApiClient();
			req_result = client.request(context, url, args);
			System.out.print("url=" + url);

			Log.i("setting", "url");
			Log.d("setting", "setting-->req_result = " + req_result);

			// Exact, case-sensitive match; a null reply or any exception returns false.
			if (okMarker.equals(req_result)) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}

/*
 * Loads one theme thumbnail on whatever thread runs it, using the file named by the id inside dir
 * as a cache. When that file is missing, download fetches url into it, and the file is then
 * decoded with BitmapFactory. Whatever happens, run posts one Deliver to the main looper, so the
 * callback is called there once, with the bitmap or with null.
 */
package com.example.livewallpapersetting.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.livewallpapersetting.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one thumbnail: the cached file for the id in dir when there is one, else downloads url
 * into it first. The bitmap goes to the callback on the main thread, null when the download fails.
 */
public class ThumbnailDownloadTask implements Runnable {

	private final int id;
	private final String name;
	private final File file;
	private final String url;
	private final ThumbnailCallback callback;

	public ThumbnailDownloadTask(Context context, int id, String name, int type, String dir, String url,
			ThumbnailCallback callback) {
		this.id = id;
		this.name = name;
		// The cache file is named by id only, so items with the same id share one file.
		this.file = new File(dir, String.valueOf(id));
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		// download runs only when the file is absent, and a file that fails to decode also leaves
		// bitmap null.
		if (file.exists() || download()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		new Handler(Looper.getMainLooper()).post(new Deliver(bitmap));
	}

	private boolean download() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 reply is logged with the name and returns before any file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("setting", "thumbnail::" + name + "::" + connection.getResponseCode());
				return false;
			}
			ApiClient.copy(connection.getInputStream(), new FileOutputStream(file));
			return true;
		} catch (IOException e) {
			Log.w("setting", "thumbnail::" + name, e);
			return false;
		}
	}

	private class Deliver implements Runnable {
		private final Bitmap bitmap;

		Deliver(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			callback.onBitmapLoaded(id, bitmap);
		}
	}

}

package com.example.livewallpapersetting;

import android.content.Context;
import android.provider.Settings;

/**
 * The app's settings, and the device values that init fills in.
 */
public class AppConfig {

	/** The server. This setting points at the stand-in server in stubs/ on this machine. */
	public static String baseUrl = "http://localhost:8080/";
	public static String appId = "1";
	public static String channelId = "0";

	public static String imei;
	public static String cacheDir;

	/**
	 * The device id is ANDROID_ID: getDeviceId() throws for apps on Android 10 and later.
	 */
	public static void init(Context context) {
		imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		cacheDir = context.getCacheDir().getAbsolutePath();
	}

}

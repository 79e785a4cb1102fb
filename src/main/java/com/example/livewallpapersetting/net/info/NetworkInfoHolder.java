package com.example.livewallpapersetting.net.info;

import android.net.NetworkInfo;

/**
 * The active network as ApiClient.create last found it. ApiClient.request reads it.
 */
public class NetworkInfoHolder {

	public static NetworkInfo info;

}

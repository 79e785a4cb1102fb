package com.example.livewallpapersetting.download;

import android.graphics.Bitmap;

/**
 * Called on the main thread with the thumbnail, or with null when it could not be had.
 */
public interface ThumbnailCallback {

	Bitmap onBitmapLoaded(int id, Bitmap bitmap);

}

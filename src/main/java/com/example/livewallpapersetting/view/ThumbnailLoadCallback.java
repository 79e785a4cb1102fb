/*
 * Receives a downloaded thumbnail for one adapter row.
 */
package com.example.livewallpapersetting.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.livewallpapersetting.download.ThumbnailCallback;

class ThumbnailLoadCallback implements ThumbnailCallback {
	final ThemePageAdapter adapter;
	ImageView imageView;

	public ThumbnailLoadCallback(ThemePageAdapter adapter, ImageView imageView) {
		this.adapter = adapter;
		this.imageView = imageView;
	}

	/**
	 * Frees the id in pendingLoads so a later getView can download it again, then shows the bitmap
	 * in the view captured at request time; returns null.
	 */
	public Bitmap onBitmapLoaded(int id, Bitmap bitmap) {
		adapter.pendingLoads.remove(id);
		imageView.setImageBitmap(bitmap);
		return null;
	}
}

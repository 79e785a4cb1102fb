/*
 * List adapter showing one page of at most four resources, copied from a full list at
 * construction. getView inflates or reuses a row found by resource name, fills in the title and
 * starts a thumbnail download on a new thread. pendingLoads, keyed by resource id, holds the
 * running task until ThumbnailLoadCallback removes it.
 */
package com.example.livewallpapersetting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.livewallpapersetting.AppConfig;
import com.example.livewallpapersetting.download.ThumbnailDownloadTask;
import com.example.livewallpapersetting.model.AppResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemePageAdapter extends BaseAdapter {

	private List<AppResource> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Lets the adapter skip a second download for an id whose first download hasn't reported back.
	 */
	HashMap<Integer,ThumbnailDownloadTask> pendingLoads = new HashMap<Integer,ThumbnailDownloadTask>();

	public ThemePageAdapter(Context context, List<AppResource> items, int currentPage) {
		super();
		this.context = context;
		this.items = new ArrayList<AppResource>();
		this.inflater = LayoutInflater.from(context);
		// Page 2 of 10 items copies indices 8 and 9; a page past the end leaves the adapter empty.
		int start = currentPage * 4;
		int end = start + 4;
		// 分页操作
		for (int i = start; i < items.size() && i < end; i++) {
			this.items.add(items.get(i));
		}
	}
	
	private int getResourceId(String name, String type) {
		// getIdentifier returns 0 when the name isn't found in this package.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
	
	private void loadThumbnail(int position, ThumbnailLoadCallback callback) {
		 
		  // While a download for this id is pending, nothing new starts and this callback is
		  // dropped, so only the first ImageView receives the bitmap.
		  if (pendingLoads.get(items.get(position).id) == null) { 
		    ThumbnailDownloadTask thumbNailDownloadTask = new ThumbnailDownloadTask( 
		        context, items.get(position).id, items.get(position).name, 0, 
		        AppConfig.cacheDir, items.get(position).iconurl, callback); 
		    pendingLoads.put(items.get(position).id, thumbNailDownloadTask); 
		 
		    new Thread(thumbNailDownloadTask).start(); 
		  } 
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are page-relative positions, not resource ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row keeps its layout; only the title, the thumbnail request and the tag are
		// refreshed.
		if (convertView == null) {
			convertView = inflater.inflate(getResourceId("scroll_item", "layout"), null);
		}
		ImageView image = convertView.findViewById(getResourceId("theme_detail_item", "id"));
		TextView iconTitle = convertView.findViewById(getResourceId("icon_title", "id"));
		// 设置主题名字
		iconTitle.setText(items.get(position).name);
		// 加载图标
		loadThumbnail(position, new ThumbnailLoadCallback(this, image));
		// 设置AppResource
		convertView.setTag(items.get(position));
		return convertView;
	}
	
}

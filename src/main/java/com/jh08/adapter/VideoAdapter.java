package com.jh08.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jh08.bean.Photo;
import com.jh08.oem_11.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
	
	private Context context;
	private List<Photo.PhotoInfo> arrayList;
	private GridView gridView;
	private DisplayImageOptions option;
	
	public VideoAdapter(List<Photo.PhotoInfo> mLocalVideos, Context context,GridView gridView) {
		this.arrayList = mLocalVideos;
		this.context = context;
		this.gridView = gridView;
		
		// Failed loads and empty URIs both show monitor_img; bitmaps are cached in memory and on
		// disc.
		this.option = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.monitor_img)
		.showImageForEmptyUri(R.drawable.monitor_img)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();	
		
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Updates one cell's check mark without rebinding the grid. The grid only has child views for
	 * visible cells, so the index is made relative: first visible 8 and itemIndex 10 give child 2.
	 * The item must be on screen, or no child view exists to read the tag from.
	 */
	public void refreshView(int itemIndex) {
	    // the first visible position in the grid view.
	    int visiblePosition = gridView.getFirstVisiblePosition();
	    View view = gridView.getChildAt(itemIndex - visiblePosition);
	    
	    VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();		    
	    
	    if (arrayList.get(itemIndex).isChoose) {
	    	viewHolder.photo_ok.setVisibility(View.VISIBLE);
	    }else {
	    	viewHolder.photo_ok.setVisibility(View.GONE);
	    }	
	    
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoViewHolder videoHolder = null;
		
		if (convertView == null) {
			videoHolder = new VideoViewHolder();
			convertView = View.inflate(context, R.layout.item_video_gridview,null);
			videoHolder.iv_video_gridview = (ImageView) convertView.findViewById(R.id.iv_video_gridview);
			videoHolder.photo_ok = (ImageView) convertView.findViewById(R.id.photo_ok);	
			
			convertView.setTag(videoHolder);
		}else {
			videoHolder = (VideoViewHolder) convertView.getTag();
		}
		
		Photo.PhotoInfo photoInfo = arrayList.get(position);
		ImageLoader.getInstance().displayImage("file://"+photoInfo.path, 
				videoHolder.iv_video_gridview,option,new AnimateFirstDisplayListener());
		
		return convertView;
	}
	
	class VideoViewHolder {
		public ImageView iv_video_gridview;
		public ImageView photo_ok;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so one list is shared by every listener instance and safe for
		 * loader callbacks on other threads; entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms only for a URI not yet recorded, then records it so
					// later loads appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}

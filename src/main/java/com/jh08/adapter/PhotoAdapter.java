package com.jh08.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jh08.bean.Photo.PhotoInfo;
import com.jh08.oem_11.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private Context context;
	private GridView gridView;
	/**
	 * Public so callers can toggle isChoose on an item and then call refreshView with its index.
	 */
	public List<PhotoInfo> arrayList;
	private DisplayImageOptions option;
	/**
	 * Leaves the list, context and grid null; only the three-argument constructor sets them.
	 */
	public PhotoAdapter(){}

	public PhotoAdapter(List<PhotoInfo> photoInfoList,Context context,GridView gridView) {
		this.arrayList = photoInfoList;
		this.context = context;
		this.gridView = gridView;
		//emptyUri           url为空加载
		//onFail	             url错误加载
		//cacheInMemory      true为使用内存缓存
		//CacheOnDisc        true为使用SD卡作为缓存
		option = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.monitor_img)
		.showImageForEmptyUri(R.drawable.monitor_img)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	public int getCount() {
		return arrayList.size();
	}

	public PhotoInfo getItem(int position) {
		return arrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position; for
	 * example, index 12 with 8 first visible gives child 4. The cell must be on screen for
	 * getChildAt to return it.
	 */
	public void refreshView(int index) {
		int visiblePos = gridView.getFirstVisiblePosition();
		View view = gridView.getChildAt(index - visiblePos);
		PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
		if(arrayList.get(index).isChoose){
			holder.photo_ok.setVisibility(View.VISIBLE);
		}else{
			holder.photo_ok.setVisibility(View.GONE);
		}
	}

	/**
	 * Null is ignored. Otherwise every item in the given list is marked chosen, changing the
	 * caller's objects, and the list replaces the current one.
	 */
	public void refreshView(List<PhotoInfo> allPathList) {
		if(allPathList!=null){
			int size = allPathList.size();
			for(int i = 0; i < size; i++) {
				allPathList.get(i).isChoose = true;
			}
			this.arrayList = allPathList;
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder photoHolder;
		if(convertView == null) {
			photoHolder = new PhotoViewHolder();
			convertView = View.inflate(context, R.layout.item_photo_gridview, null);
			photoHolder.iv_photo_gridview = (ImageView) convertView.findViewById(R.id.iv_photo_gridview);
			photoHolder.photo_ok = (ImageView) convertView.findViewById(R.id.photo_ok);
			convertView.setTag(photoHolder);
		}else {
			photoHolder = (PhotoViewHolder) convertView.getTag();
		}
		PhotoInfo photoInfo = arrayList.get(position);
		if(photoInfo.isChoose){
			photoHolder.photo_ok.setVisibility(View.VISIBLE);
		}else{
			photoHolder.photo_ok.setVisibility(View.GONE);
		}
		//加载本地图片
		ImageLoader.getInstance().displayImage("file://" + photoInfo.path, photoHolder.iv_photo_gridview,option, new AnimateFirstDisplayListener());
		return convertView;
	}

	class PhotoViewHolder{
		public ImageView iv_photo_gridview,photo_ok;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, shared by every listener, it keeps the URIs already faded in so
		 * recycled cells do not animate again; it grows by one entry per new URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);//渐渐显示的动画
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

/*
 * Binds a two-level list into expandable list rows: cameras are the groups and the accounts they
 * are shared to are the children. Each group row is filled from a ShareToCamera_OneStatus: name,
 * UID, a camera picture loaded by SyncImageLoader, a status icon, a share count whose visibility
 * and color depend on the click, time-out and child-list state, and an arrow rotated by expand
 * state. The loader returns the group position, and imageLoadListener finds the row again through
 * the Integer tag that getGroupView sets. Child rows show an email and an icon, and their delete
 * icon sends group and child positions to the CallBack.
 */
package com.jh08.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.ShareToCamera_OneStatus;
import com.jh08.bean.ShareToCamera_TwoStatus;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.SyncImageLoader;

import java.util.ArrayList;

public class StatusExpandShareToAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<ShareToCamera_OneStatus> list = new ArrayList<ShareToCamera_OneStatus>();
	/**
	 * Reused for every arrow bitmap; setRotate is called before each use, so no earlier rotation
	 * carries over.
	 */
	private Matrix matrix = new Matrix();
	private SyncImageLoader imageLoader = null;
	private Context context = null;
	private ListView mListView;
	/**
	 * Called on a child's delete click without a null check, so it must be non-null.
	 */
	private CallBack mCallBack;
	public interface CallBack{
		void onButtonShareToClickListener(int group, int item);
	}
	
	/**
	 * mListView is kept only for the image callbacks' tag lookups; the list argument is held by
	 * reference.
	 */
	public StatusExpandShareToAdapter(Context context, ListView mListView, ArrayList<ShareToCamera_OneStatus> list, CallBack mCallBack) {
		super();
		this.context = context;
		this.list = list;
		this.mListView = mListView;
		this.mCallBack = mCallBack;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new SyncImageLoader();
	}

	/**
	 * Replaces the held list and redraws all rows.
	 */
	public void NotifyDataSetChanged(ArrayList<ShareToCamera_OneStatus> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list yields zero children, so getChild never runs for that group.
		return list.get(groupPosition).getTwoList() == null ? 0 : list.get(
				groupPosition).getTwoList().size();
	}

	@Override
	public ShareToCamera_OneStatus getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public ShareToCamera_TwoStatus getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getTwoList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// The holder is rebuilt and its views looked up on every call; it is never stored on the
		// row.
		GroupViewHolder holder = new GroupViewHolder();
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.one_status_item, null);
		} 
		
		holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
		holder.UID = (TextView) convertView.findViewById(R.id.UID);
		holder.share_num = (TextView) convertView.findViewById(R.id.share_num);
		holder.icon_up = (ImageView) convertView.findViewById(R.id.icon_up);
		holder.camera_icon = (ImageView) convertView.findViewById(R.id.camera_icon);
		holder.animation_icon = (ImageView) convertView.findViewById(R.id.animation_icon);
		
		// Kept local, so it only ever refers to the row being bound; the cast expects an
		// AnimationDrawable or null background.
		AnimationDrawable animationDrawable = (AnimationDrawable)holder.animation_icon.getBackground();
		
		// A position beyond the list gets a placeholder: UID Foot and a fully transparent row.
		if(groupPosition < list.size()){
			holder.groupName.setText(list.get(groupPosition).getName());
			holder.UID.setText(list.get(groupPosition).getUID());
			holder.share_num.setText(list.get(groupPosition).getNum()+"");
			// The count starts hidden; the isClick block below decides whether to show it.
			holder.share_num.setVisibility(View.GONE);
			holder.animation_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.rotate_animation));
			holder.animation_icon.setVisibility(View.GONE);
			// The Integer position tag is what imageLoadListener matches with findViewWithTag when
			// the image arrives.
			convertView.setTag(groupPosition);
			
			// A non-empty URL clears any old picture and starts an async load keyed by position;
			// an empty URL shows ic_launcher directly.
			if(!list.get(groupPosition).getCamera_icon_url().equals("")){
				holder.camera_icon.setImageDrawable(null);
				imageLoader.loadImage(groupPosition, list.get(groupPosition).getCamera_icon_url(), imageLoadListener);
			}else{
				holder.camera_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
			}
			
			// Timed-out groups show time_out_icon. Otherwise isVisibilityIcon decides whether
			// rotate_animation is shown or hidden. Every branch stops the background animation.
			if(!list.get(groupPosition).isTimeOut()){
				if(!list.get(groupPosition).isVisibilityIcon()){
					if(animationDrawable != null ){
						animationDrawable.stop();
					}
					holder.animation_icon.setVisibility(View.GONE);
				}else{
					if(animationDrawable != null ){
						animationDrawable.stop();
					}		
					holder.animation_icon.setVisibility(View.VISIBLE);
				}
			}else{
				if(animationDrawable != null ){
					animationDrawable.stop();
				}		
				holder.animation_icon.setVisibility(View.VISIBLE);
				holder.animation_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.time_out_icon));
			}
			
			// Once isClick is true, the count shows when the group has not timed out. If it has
			// timed out, the count shows only with a non-null, non-empty child list. Its color is
			// #66656b when children exist and #ff0000 when the list is empty. For example,
			// clicked, timed out and 0 children gives a hidden count colored #ff0000.
			if(!list.get(groupPosition).isClick()){
				holder.share_num.setVisibility(View.GONE);
			}else{
				if(list.get(groupPosition).isTimeOut()){
					if(list.get(groupPosition).getTwoList() != null && list.get(groupPosition).getTwoList().size() > 0){
						holder.share_num.setVisibility(View.VISIBLE);
					}else{
						holder.share_num.setVisibility(View.GONE);
					}
				}else{
					holder.share_num.setVisibility(View.VISIBLE);
				}
				holder.share_num.setText(list.get(groupPosition).getNum());
				if(list.get(groupPosition).getTwoList() != null){
					if(list.get(groupPosition).getTwoList().size() > 0){
						holder.share_num.setTextColor(Color.parseColor("#66656b"));
					}else{
						holder.share_num.setTextColor(Color.parseColor("#ff0000"));
					}
				}
			}
	
			// The arrow is getIcon_up copied with a rotation. Expanded with a null or non-empty
			// child list gives 90 degrees. Expanded with an empty list, or collapsed, gives 0.
			// getIcon_up must be a BitmapDrawable.
			if (list.get(groupPosition).isExpand()) {
				if(list.get(groupPosition).getTwoList() != null){
					if(list.get(groupPosition).getTwoList().size() > 0){
						Bitmap bitmap = ((BitmapDrawable) list.get(groupPosition).getIcon_up()).getBitmap();
						matrix.setRotate(90);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						holder.icon_up.setImageBitmap(bitmap);
					}else{
						Bitmap bitmap = ((BitmapDrawable) list.get(groupPosition).getIcon_up()).getBitmap();
						matrix.setRotate(0);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						holder.icon_up.setImageBitmap(bitmap);
					}
				}else{
					Bitmap bitmap = ((BitmapDrawable) list.get(groupPosition).getIcon_up()).getBitmap();
					matrix.setRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					holder.icon_up.setImageBitmap(bitmap);
				}
			} else {
				Bitmap bitmap = ((BitmapDrawable) list.get(groupPosition).getIcon_up()).getBitmap();
				matrix.setRotate(0);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				holder.icon_up.setImageBitmap(bitmap);
			}
		}else{
			holder.UID.setText("Foot");
			convertView.setAlpha(0f);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder viewHolder = null;
		// Only reached for groups whose child list is non-null, since getChildrenCount reports 0
		// otherwise.
		ShareToCamera_TwoStatus entity = getChild(groupPosition, childPosition);
		
		// A recycled row holds its ChildViewHolder as its tag from the previous bind.
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.two_status_item, null);
			// 两级item
			viewHolder.share_to_email = (TextView) convertView.findViewById(R.id.share_to_email);
			viewHolder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
			viewHolder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
		}
		
		viewHolder.share_to_email.setText(entity.getShare_to_email());
		// Rebinding replaces the listener, so a click reports the current group and child
		// positions.
		viewHolder.delete_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.onButtonShareToClickListener(groupPosition, childPosition);
			}
		});
		viewHolder.user_icon.setImageDrawable(entity.getUser_icon());
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	private class GroupViewHolder {
		private TextView groupName;
		private TextView UID;
		private TextView share_num;
		private TextView share_to_time;
		private ImageView icon_up;
		private ImageView camera_icon;
		private ImageView animation_icon;
	}

	private class ChildViewHolder {
		private TextView share_to_email;
		private ImageView delete_icon;
		private ImageView user_icon;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * t is the group position; a row no longer carrying that tag is not found, and the image is
	 * then dropped. The result is set as background.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			View view = mListView.findViewWithTag(t);
			if(view != null) {
				ImageView iv = (ImageView)view.findViewById(R.id.camera_icon);
				iv.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t) {
			// On failure a still-matching row gets ic_launcher as its background.
			View view = mListView.findViewWithTag(t);
			if(view != null) {
				ImageView iv = (ImageView)view.findViewById(R.id.camera_icon);
				iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
			}
		}
		
	};

}

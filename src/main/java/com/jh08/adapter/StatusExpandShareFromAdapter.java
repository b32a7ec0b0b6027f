/*
 * Binds a two-level list into expandable list rows: cameras are the groups and the accounts they
 * were shared from are the children. Each group row is filled from a ShareFromCamera_OneStatus:
 * name, UID, count, a camera picture loaded by SyncImageLoader, a status icon, and an arrow whose
 * rotation follows the expand flag and the child list. The loader reports back by group position.
 * imageLoadListener then finds the row through the Integer tag that getGroupView sets, so that tag
 * must always equal the position. Child rows show an email and an icon, and their delete icon
 * passes the group and child positions to the CallBack.
 */
package com.jh08.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.jh08.bean.ShareFromCamera_OneStatus;
import com.jh08.bean.ShareFromCamera_TwoStatus;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.SyncImageLoader;

import java.util.ArrayList;

public class StatusExpandShareFromAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<ShareFromCamera_OneStatus> list = new ArrayList<ShareFromCamera_OneStatus>();
	private SyncImageLoader imageLoader = null;
	private Context context = null;
	/**
	 * Shared by all group rows; each getGroupView call overwrites it with the background of the
	 * row being bound.
	 */
	private AnimationDrawable animationDrawable;
	private ListView mListView;
	/**
	 * Receives delete clicks from child rows; it is called without a null check, so the
	 * constructor must get a non-null callback.
	 */
	private CallBack mCallBack;
	public interface CallBack{
		void onButtonShareFromClickListener(int group, int item);
	}
	/**
	 * Reused for every arrow bitmap; each use calls setRotate first, which replaces the previous
	 * rotation rather than adding to it.
	 */
	private Matrix matrix = new Matrix();
	
	/**
	 * mListView is kept only so the image callbacks can find rows by tag; the list argument is
	 * stored by reference.
	 */
	public StatusExpandShareFromAdapter(Context context, ListView mListView, ArrayList<ShareFromCamera_OneStatus> list, CallBack mCallBack) {
		super();
		this.context = context;
		this.list = list;
		this.mListView = mListView;
		this.mCallBack = mCallBack;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new SyncImageLoader();
	}

	/**
	 * Replaces the held list reference and redraws, so later edits made to the passed list show on
	 * the next redraw.
	 */
	public void NotifyDataSetChanged(ArrayList<ShareFromCamera_OneStatus> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero children, so getChild is never asked for a child of
		// such a group.
		return list.get(groupPosition).getTwoList() == null ? 0 : list.get(
				groupPosition).getTwoList().size();
	}

	@Override
	public ShareFromCamera_OneStatus getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public ShareFromCamera_TwoStatus getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getTwoList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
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
		
		// A new holder is built and its views looked up on every call, even for a recycled row;
		// the holder is never stored on the view.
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
		
		// The cast expects the status icon's background to be an AnimationDrawable or null.
		animationDrawable = (AnimationDrawable)holder.animation_icon.getBackground();
		
		// A position past the end of the list gets a placeholder row: UID set to Foot and the
		// whole row made fully transparent.
		if(groupPosition < list.size()){
			holder.groupName.setText(list.get(groupPosition).getName());
			holder.UID.setText(list.get(groupPosition).getUID());
			holder.share_num.setText(list.get(groupPosition).getNum()+"");
			holder.animation_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.rotate_animation));
			holder.animation_icon.setVisibility(View.GONE);
			// Tags the row with its position as an Integer; when the image arrives,
			// imageLoadListener calls findViewWithTag with the same position to find this row.
			convertView.setTag(groupPosition);
			// A non-empty URL clears any picture a recycled row still shows and starts an async
			// load keyed by position; an empty URL shows ic_launcher at once.
			if(!list.get(groupPosition).getCamera_icon_url().equals("")){
				holder.camera_icon.setImageDrawable(null);
				imageLoader.loadImage(groupPosition, list.get(groupPosition).getCamera_icon_url(), imageLoadListener);
			}else{
				holder.camera_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
			}
			
			// The status icon shows time_out_icon when the group timed out, shows rotate_animation
			// when isVisibilityIcon is true, and is hidden otherwise; every branch stops the
			// background animation.
			if(!list.get(groupPosition).isTimeOut()){
				if(!list.get(groupPosition).isVisibilityIcon()){
					if(animationDrawable !=  null ){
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
				
			// The arrow is a rotated copy of the group's getIcon_up bitmap. It turns 90 degrees
			// when expanded with a null or non-empty child list, and 0 when expanded with an empty
			// list or when collapsed. For example, expanded with 3 children gives 90; expanded
			// with 0 children gives 0. getIcon_up must be a BitmapDrawable or the cast throws.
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
		ShareFromCamera_TwoStatus entity = getChild(groupPosition, childPosition);
		
		// A recycled child row already carries its ChildViewHolder as its tag, set at the end of
		// the previous bind.
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.two_status_item, null);
			// 两级item
			viewHolder.share_from_email = (TextView) convertView.findViewById(R.id.share_to_email);
			viewHolder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
			viewHolder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
		}
		
		viewHolder.share_from_email.setText(entity.getShare_from_email());
		// A new listener is set on every bind and replaces the one from the row's earlier
		// position, so a click reports the positions currently shown.
		viewHolder.delete_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.onButtonShareFromClickListener(groupPosition, childPosition);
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
		private TextView share_from_time;
		private ImageView icon_up;
		private ImageView camera_icon;
		private ImageView animation_icon;
	}

	private class ChildViewHolder {
		private TextView share_from_email;
		private ImageView delete_icon;
		private ImageView user_icon;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Integer t is the group position given to loadImage. If no row carries that tag any more, for
	 * example after scrolling, findViewWithTag returns null and the image is dropped. Images go on
	 * the background, while getGroupView cleared only the foreground.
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
			// On failure the row, if still tagged with this position, gets ic_launcher as its
			// background.
			View view = mListView.findViewWithTag(t);
			if(view != null) {
				ImageView iv = (ImageView)view.findViewById(R.id.camera_icon);
				iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
			}
		}
		
	};

}

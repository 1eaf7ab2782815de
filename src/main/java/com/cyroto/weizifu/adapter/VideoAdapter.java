/*
 * Backs a video list whose cells show a title and a thumbnail taken from the mVideoItems of a
 * VideoListEntity. Data is replaced, grown or emptied through setData, appendData and clearData.
 * getView binds each position to a recycled cell through a holder kept in the view's tag.
 */
package com.cyroto.weizifu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.VideoListEntity;
import com.cyroto.weizifu.misc.Utils;

public class VideoAdapter extends BaseAdapter {
	private VideoListEntity mEntity = null;
	private Context mContext = null;
	
	public VideoAdapter(Context ctx) {
		this.mContext = ctx;
		this.mEntity = new VideoListEntity();
	}
	
	/**
	 * Guards only the upper bound: with 3 items, idx 3 returns null instead of failing, while a
	 * negative index goes straight to the list.
	 */
	public VideoListEntity.VideoItemEntity getVideoItemEntity(int idx) {
		return idx < mEntity.mVideoItems.size() ? mEntity.mVideoItems.get(idx) : null;
	}
	
	public void clearData() {
		mEntity.mVideoItems.clear();
	}
	
	/**
	 * Keeps the given entity itself, so later clearData and appendData calls modify that same
	 * object.
	 */
	public void setData(VideoListEntity entity) {
		this.mEntity = entity;
	}
	
	public void appendData(VideoListEntity entity) {
		mEntity.mVideoItems.addAll(entity.mVideoItems);
	}
	
	@Override
	public int getCount() {
		return mEntity.mVideoItems.size();
	}

	@Override
	public Object getItem(int idx) {
		return mEntity.mVideoItems.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		return idx;
	}

	@Override
	public View getView(int idx, View view, ViewGroup parent) {
		VideoListEntity.VideoItemEntity entity = mEntity.mVideoItems.get(idx);
		VideoItemPlaceHolder entityPlaceHolder = null;
		
		if (view == null) {
			// initialize new cell view, and bind it's place holder
			entityPlaceHolder = new VideoItemPlaceHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.cell_video_item_layout, null);
			entityPlaceHolder.mThumbImageView = (ImageView) view.findViewById(R.id.thumb_imageview_id);
			entityPlaceHolder.mVideoTitleTextView = (TextView) view.findViewById(R.id.video_title_textview_id);
			// Both views are looked up once per inflated cell, and reused cells get them from the
			// tag. The title and the thumbnail are both reassigned on every call, so no stale
			// content from a previous row remains.
			view.setTag(entityPlaceHolder);
		} else {
			// retrieve the place holder
			entityPlaceHolder = (VideoItemPlaceHolder)view.getTag();
		}

		// Set cell's content
		// set video title
		entityPlaceHolder.mVideoTitleTextView.setText(entity.mVideoTitle);
		// set video's thumb
		Utils.getInstance().imageLoader.displayImage(entity.mVideoThumbURL, entityPlaceHolder.mThumbImageView);
		
		return view;
	}
	
	// define cell's place holder, 
	static class VideoItemPlaceHolder {
		public TextView mVideoTitleTextView;
		public ImageView mThumbImageView;
	}
}

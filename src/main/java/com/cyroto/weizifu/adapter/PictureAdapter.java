/*
 * Feeds a list of picture thumbnails from the mPictureItems of a PictureListEntity. Callers
 * replace, grow or empty the backing list with setData, appendData and clearData. getView then
 * binds each position to a recycled cell, and the shared image loader in Utils fills that cell's
 * ImageView.
 */
package com.cyroto.weizifu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.PictureListEntity;
import com.cyroto.weizifu.misc.Utils;

public class PictureAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Starts as an empty entity, so getCount returns 0 before any data arrives. setData keeps the
	 * given object itself rather than a copy, so later clearData and appendData calls change the
	 * caller's entity too.
	 */
	private PictureListEntity mEntity = null;
	
	public PictureAdapter(Context ctx) {
		this.mContext = ctx;
		this.mEntity = new PictureListEntity();
	}
	
	/**
	 * None of the data methods notify the view, so the caller has to call notifyDataSetChanged
	 * afterwards for the list to redraw.
	 */
	public void clearData() {
		mEntity.mPictureItems.clear();
	}
	
	public void setData(PictureListEntity entity) {
		this.mEntity = entity;
	}
	
	public void appendData(PictureListEntity entity) {
		mEntity.mPictureItems.addAll(entity.mPictureItems);
	}
	
	public PictureListEntity getPictureListEntity() {
		return mEntity;
	}
	
	@Override
    public boolean isEnabled(int cellIdx) {
	  return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
	  return true;
	}
 
	@Override
	public int getCount() {
		return mEntity.mPictureItems.size();
	}

	@Override
	public Object getItem(int idx) {
		return mEntity.mPictureItems.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The id is just the position, so an item's id changes when the list is cleared or
		// rebuilt.
		return idx;
	}

	@Override
	public View getView(int idx, View view, ViewGroup parent) {
		PictureListEntity.PictureItemEntity entity = mEntity.mPictureItems.get(idx);
		PictureItemPlaceHolder entityPlaceHolder = null;
		
		if (view == null) {
			// initialize new cell view, and bind it's place holder
			entityPlaceHolder = new PictureItemPlaceHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.cell_picture_item_layout, null);
			entityPlaceHolder.mPictureThumbImageView = (ImageView) view.findViewById(R.id.thumb_imageview_id);
			// Storing the holder as the tag lets a recycled view skip findViewById when it is
			// handed back through the view parameter.
			view.setTag(entityPlaceHolder);
		} else {
			// retrieve the place holder
			entityPlaceHolder = (PictureItemPlaceHolder)view.getTag();
		}

		// Set cell's content
		// set picture's thumb
		Utils.getInstance().imageLoader.displayImage(entity.mPictureThumbURL, entityPlaceHolder.mPictureThumbImageView);
		
		return view;
	}
	
	// define cell's place holder, 
	public static class PictureItemPlaceHolder {
		public ImageView     mPictureThumbImageView;
	}
}

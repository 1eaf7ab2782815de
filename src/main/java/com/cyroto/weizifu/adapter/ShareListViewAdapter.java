/*
 * Supplies a fixed menu of five share targets as icon cells. The constructor builds one
 * ShareEntity per target, pairing a string from resources, a drawable and a share code from
 * Constants. getView draws only the drawable. getItem returns the whole entry, so the mShareTo
 * code can be read for a chosen position.
 */
package com.cyroto.weizifu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.ShareEntity;
import com.cyroto.weizifu.misc.Constants;

import java.util.ArrayList;

public class ShareListViewAdapter extends BaseAdapter {
	/**
	 * The order of insertion fixes the positions: 0 is kShareToWXFriends, 1 kShareToWXCircle, 2
	 * kShareToQQFriends, 3 kShareToWeiboFriends and 4 kShareToSMS.
	 */
	private ArrayList<ShareEntity>  mShareEntity = new ArrayList<ShareEntity>();
	private Context                 mContext = null;
	
	/**
	 * The list is filled only here and nothing in this class changes it afterwards, so getCount
	 * always returns 5.
	 */
	public ShareListViewAdapter(Context ctx) {
		this.mContext = ctx;

		// init share options
		ShareEntity     entity = new ShareEntity();
		// add share to wechat friends
		entity.mShareName = this.mContext.getResources().getString(R.string.wx_friends_str);
		// mShareName is resolved from resources but never drawn by getView; only this drawable id
		// appears in the cell.
		entity.mShareResourceID = R.drawable.share_to_wx_friends;
		entity.mShareTo = Constants.kShareToWXFriends;
		this.mShareEntity.add(entity);
		
		// add share to wechat circle
		entity = new ShareEntity();
		entity.mShareName = this.mContext.getResources().getString(R.string.wx_circle_str);
		entity.mShareResourceID = R.drawable.share_to_wx_circle;
		entity.mShareTo = Constants.kShareToWXCircle;
		this.mShareEntity.add(entity);

		// add share to QQ friends
		entity = new ShareEntity();
		entity.mShareName = this.mContext.getResources().getString(R.string.qq_friends_str);
		entity.mShareResourceID = R.drawable.share_to_qq_friends;
		entity.mShareTo = Constants.kShareToQQFriends;
		this.mShareEntity.add(entity);

		// add share to weibo
		entity = new ShareEntity();
		entity.mShareName = this.mContext.getResources().getString(R.string.weibo_str);
		entity.mShareResourceID = R.drawable.share_to_weibo;
		entity.mShareTo = Constants.kShareToWeiboFriends;
		this.mShareEntity.add(entity);

		// add share via sms
		entity = new ShareEntity();
		entity.mShareName = this.mContext.getResources().getString(R.string.sms_str);
		entity.mShareResourceID = R.drawable.share_to_sms;
		entity.mShareTo = Constants.kShareToSMS;
		this.mShareEntity.add(entity);
	}

	@Override
	public int getCount() {
		return mShareEntity.size();
	}

	@Override
	public Object getItem(int cellIdx) {
		return mShareEntity.get(cellIdx);
	}

	@Override
	public long getItemId(int arg0) {
		// Using the position as the id is stable here because the list never changes after
		// construction.
		return arg0;
	}

	@Override
	public View getView(int cellIdx, View view, ViewGroup parent) {
		ShareEntity     entity = mShareEntity.get(cellIdx);
		ShareItemPlaceHolder entityPlaceHolder = null;
		
		if (view == null) {
			// initialize new cell view, and bind it's place holder
			entityPlaceHolder = new ShareItemPlaceHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.cell_share_item_layout, null);
			entityPlaceHolder.mShareItemImageView = (ImageView)view.findViewById(R.id.share_item_id);
			view.setTag(entityPlaceHolder);
		} else {
			// retrieve the place holder
			entityPlaceHolder = (ShareItemPlaceHolder)view.getTag();
		}

		// The icon is set on every call, not only after inflating, because a recycled view would
		// otherwise still show the icon of the row it last held.
		entityPlaceHolder.mShareItemImageView.setImageResource(entity.mShareResourceID);
		
		return view;
	}
	
	// define cell's place holder, 
	private static class ShareItemPlaceHolder {
		ImageView   mShareItemImageView;
	}
}

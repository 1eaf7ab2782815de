/*
 * Shows a grid of pictures fetched from a server, and a tap hands the chosen picture's URL to
 * DatoutieGenerateActivity. onCreate sets up the views, adapter and listeners and binds the
 * adapter. It then issues one list request through the HttpTask kept in the Utils singleton. The
 * callback feeds updateGridView, which replaces or appends the adapter data and keeps the last
 * item's timestamp for the next page. When the random number is even, a floating layout slides
 * down the screen, and tapping its target opens GuagualeActivity with from_yb set.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.adapter.PictureAdapter;
import com.cyroto.weizifu.entity.PictureListEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpTask;
import com.umeng.analytics.MobclickAgent;

public class DatoutieActivity extends Activity {

	private GridView mPictureGridView = null;
	private ImageView	mReturnImageView = null;
	
	private PictureAdapter mPictureAdapter = null;
	
	/**
	 * Timestamp of the last item received. It is null before any response and becomes an empty
	 * string when the server returns no items, and either value makes a continuing request start
	 * from lastts=0.
	 */
	private String mLastUpdateTimestamp = null;
	
	private int mCurrentGid = Constants.kGIDDatoutie;
	
	/**
	 * When true, a request asks for lastts=0 and the response replaces the adapter data. When
	 * false, the request continues from mLastUpdateTimestamp and the response is appended.
	 */
	private boolean     bPullFromStart = true;
	
	private RelativeLayout   mYuanbaoLayout = null;
	private ImageView  mYuanbaoShadowImageView = null;
	
	private boolean  mShowYuanbao = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_datoutie_layout);
		
		// An even value turns the floating layout on and an odd one leaves it off, e.g. 7 % 2 = 1
		// gives no animation, and so does -3 % 2 = -1.
		int number = Utils.getInstance().getRandomNumber();
		if ((number % 2) == 0) {
			mShowYuanbao = true;
		} else {
			mShowYuanbao = false;
		}
		
		// Views must be found before the adapter and listeners use them. bindData must follow
		// initAdapters so the grid gets a non-null adapter.
		initViews();
		initAdapters();
		initListeners();
		
		if (mShowYuanbao == true) {
			// 初始化动画
			initAnimations();
		}
		
		bindData();
		requestData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DatoutieActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DatoutieActivity");
		MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		mPictureGridView = (GridView) findViewById(R.id.picture_grid_view_id);
		mReturnImageView = (ImageView) findViewById(R.id.return_btn_id);
		
		mYuanbaoLayout = (RelativeLayout) findViewById(R.id.yuanbao_section_id);
		mYuanbaoShadowImageView = (ImageView) findViewById(R.id.yuanbao_target_pos_id);		
	}
	
	private void initAdapters() {
		mPictureAdapter = new PictureAdapter(this);
	}
	
	private void bindData() {
		mPictureGridView.setAdapter(mPictureAdapter);
	}
	
	private void initListeners() {
		mPictureGridView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The adapter's current list is stored in the Utils singleton and then read by
				// position. This assumes the grid shows mPictureItems in list order, so position 3
				// is the fourth item's URL.
				Utils.getInstance().mPictureListEntity = mPictureAdapter.getPictureListEntity();
				Bundle bundle = new Bundle();
				bundle.putString("pictureURL", (Utils.getInstance().mPictureListEntity.mPictureItems).get(position).mPictureURL);
				
				Intent generateDatoutie = new Intent(DatoutieActivity.this, DatoutieGenerateActivity.class);
				generateDatoutie.putExtras(bundle);
				
				DatoutieActivity.this.startActivity(generateDatoutie);
			}
			
		});
		mReturnImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				DatoutieActivity.this.finish();
			}
			
		});
	}
	
	private void hideYuanbao() {
		mYuanbaoLayout.setVisibility(View.GONE);
		mYuanbaoShadowImageView.setVisibility(View.GONE);
		
	    // Starting this animation replaces the translate animation on the layout. Alpha from 0 to
	    // 0 with fill after keeps the layout fully transparent once the 100 ms run ends.
	    Animation alphaAnimation = new AlphaAnimation(0.0f, 0.0f);
	    alphaAnimation.setDuration(100);
	    alphaAnimation.setFillEnabled(true);
	    alphaAnimation.setFillBefore(false);
	    alphaAnimation.setFillAfter(true);
	    mYuanbaoLayout.startAnimation(alphaAnimation);
	}
	
	private void initAnimations() {
		mYuanbaoLayout.setVisibility(View.VISIBLE);
		
		// A view animation moves only the drawn pixels, so the moving layout's touch area stays
		// where it began. The click is therefore taken on the separate shadow image.
		mYuanbaoShadowImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle1 = new Bundle();
				bundle1.putBoolean("from_yb", true);
				
				Intent guagualeActivity = new Intent(DatoutieActivity.this, GuagualeActivity.class);
				guagualeActivity.putExtras(bundle1);
				
				hideYuanbao();
				DatoutieActivity.this.startActivity(guagualeActivity);
			}
		});
		
	    // Moves the layout down by the screen height minus 300 pixels over 3 s, e.g. 1920 - 300 =
	    // 1620 px on a 1920-pixel-high screen. Fill after holds it at the end point.
	    Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 
	    	Utils.getInstance().mScreenHeight - 300);
	    translateAnimation.setDuration(3000);
	    translateAnimation.setFillEnabled(true);
	    translateAnimation.setFillBefore(false);
	    translateAnimation.setFillAfter(true);
	    mYuanbaoLayout.startAnimation(translateAnimation);
	    mYuanbaoLayout.bringToFront();
	    
	    translateAnimation.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
	    	
	    });
	}
	
	private void requestData() {
		fetchDataFromServer(mLastUpdateTimestamp);
	}
	
	/**
	 * Builds the list URL, e.g. kCyrotoAPI +
	 * wzf_lists/list_shots?lastts=0&count=20&gid=<mCurrentGid> for a first page, and runs it on a
	 * new HttpTask stored in Utils.
	 */
	private void fetchDataFromServer(String timeStamp) {
		StringBuilder builder = new StringBuilder("");
		builder.append(Constants.kCyrotoAPI);
		builder.append("wzf_lists/list_shots?");
		
		// A pull from the start asks for lastts=0. Otherwise a null or empty timestamp starts from
		// 0, and any other value continues after that timestamp.
		if (bPullFromStart == true) {
			builder.append("lastts=0");
		} else if (timeStamp != null && (!timeStamp.equalsIgnoreCase(""))) {
			String timestamp = "lastts=" + timeStamp;
			builder.append(timestamp);
		} else {
			builder.append("lastts=0");
		}
	    
		builder.append("&count=20");
		builder.append("&gid=" + mCurrentGid);
		
		// Utils holds a single shared HttpTask field, so a still-running earlier request is
		// cancelled before this one replaces it.
		if (Utils.getInstance().mHttpTask != null && Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
			Utils.getInstance().mHttpTask.cancel(true);
			Utils.getInstance().mHttpTask = null;
		}
		
		HttpParams params = new HttpParams();
		// This action id matches the case in callBack, and any other id is ignored there.
		params.setActionId(HttpActionID.REQUEST_PICTURE_LIST_ACTION_ID);
		params.setActionUrl(builder.toString());
		Utils.getInstance().mHttpTask = new HttpTask(DatoutieActivity.this, new HttpTask.HttpCallbackInterface() {
			
			@Override
			public void callBack(int resultCode, int actionId, String url, Object bind) {

				switch (actionId) {
				case HttpActionID.REQUEST_PICTURE_LIST_ACTION_ID:
					// A null bind leaves the grid and timestamp as they were. resultCode is not
					// checked.
					if (bind != null) {
						updateGridView(bind, url);
					}
					break;
				default:
					break;
				}
			}
			
		});
		
		Utils.getInstance().mHttpTask.execute(params);
	}

	private void updateGridView(Object object, String updateTime) {
		PictureListEntity pictureListEntity = (PictureListEntity)object;
		// With items present, the data is replaced or appended and the last item's mPictureTS
		// becomes the next lastts, e.g. a list whose final item has mPictureTS 80 leaves 80. An
		// empty list clears the grid and resets the timestamp.
		if (pictureListEntity.mPictureItems.size() > 0) {
			if (mPictureAdapter != null) {
				if (bPullFromStart == true) {
					mPictureAdapter.clearData();
					mPictureAdapter.setData(pictureListEntity);
				} else {
					mPictureAdapter.appendData(pictureListEntity);
				}

				// 更新UI
				mPictureAdapter.notifyDataSetChanged();
			}
			
			// 更新时间戳
			mLastUpdateTimestamp = 
				(pictureListEntity.mPictureItems).get(pictureListEntity.mPictureItems.size() - 1).mPictureTS;
		} else {
			// 数据集合为空
			if (mPictureAdapter != null) {
				mPictureAdapter.clearData();
				mPictureAdapter.notifyDataSetChanged();
				
				// 置接口调用时间戳为0
				mLastUpdateTimestamp = "";
			}
		}
	}
}

/*
 * Shows a pull-to-refresh list of videos loaded page by page from a server, for one of two groups
 * picked by the Juji and Huaxu tab buttons, and opens VideoPlayerActivity for a tapped item.
 * requestData shows the refresh indicator, and fetchDataFromServer builds a query from
 * bPullFromStart, mLastUpdateTimestamp and mCurrentGid and runs an HttpTask held in a slot on the
 * Utils singleton. The callback ends the refresh and hands the result to updateListView. That
 * method replaces the list on a pull from start or appends on a pull from end, then stores the
 * last item's timestamp as the cursor for the next append. When Utils' random number is even, a
 * yuanbao layout slides down the screen, and tapping its target hides it and starts
 * GuagualeActivity with a from_yb flag.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyroto.weizifu.R;
import com.cyroto.weizifu.adapter.VideoAdapter;
import com.cyroto.weizifu.entity.VideoListEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpTask;

public class VideoActivity extends Activity {
	
	private PullToRefreshListView 	mVideoListView					= null;
	private ImageView				mReturnImageView				= null;
	private Button					mJujiButton						= null;
	private Button					mHuaxuButton					= null;
	
	private VideoAdapter			mVideoAdapter					= null;
	
	/**
	 * Cursor sent as lastts when appending from the end; it stays null until a non-empty response
	 * arrives.
	 */
	private String					mLastUpdateTimestamp			= null;
	/**
	 * Sent as the gid query parameter; the two tab buttons switch it.
	 */
	private int						mCurrentGid						= Constants.kGIDJuji;
	/**
	 * True asks for a full reload from lastts=0 and replaces the adapter data; false appends the
	 * page after mLastUpdateTimestamp. It is set before every requestData call except the first.
	 */
	private boolean					bPullFromStart					= true;
	
	private	RelativeLayout			mYuanbaoLayout					= null;
	private ImageView				mYuanbaoShadowImageView			= null;
	
	/**
	 * Decided once per launch in onCreate; when false, the yuanbao views get no listener or
	 * animation.
	 */
	private boolean					mShowYuanbao					= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_layout);

		mShowYuanbao = (Utils.getInstance().getRandomNumber()%2 == 0) ? true : false;
		
		// Order matters: the later init steps use the view fields set here, and bindData needs the
		// adapter from initAdapters.
		initViews();
		initAdapters();
		initListeners();
		if(mShowYuanbao) {
			initAnimations();
		}
		
		bindData();
		requestData();
	}
	
	private void hideYuanbao() {
		mYuanbaoLayout.setVisibility(View.GONE);
		mYuanbaoShadowImageView.setVisibility(View.GONE);
		
		// startAnimation replaces the translate animation that fillAfter still holds on the layout
		// with a fully transparent one, kept after it ends by fillAfter.
		Animation alphaAnimation	= new AlphaAnimation(0.0f, 0.0f);
		alphaAnimation.setDuration(100);
		
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillBefore(false);
		alphaAnimation.setFillAfter(true);
		
		mYuanbaoLayout.startAnimation(alphaAnimation);
	}
	
	private void initViews() {
		mVideoListView		= (PullToRefreshListView) findViewById(R.id.video_listview_id);
		mVideoListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mReturnImageView	= (ImageView) findViewById(R.id.return_btn_id);
		
		mJujiButton			= (Button) findViewById(R.id.juji_btn_id);
		mHuaxuButton		= (Button) findViewById(R.id.huaxu_btn_id);
		
		mYuanbaoLayout		= (RelativeLayout) findViewById(R.id.yuanbao_section_id);
		mYuanbaoShadowImageView = (ImageView) findViewById(R.id.yuanbao_target_pos_id);
	}
	
	private void initAdapters() {
		mVideoAdapter		= new VideoAdapter(getApplicationContext());
	}
	
	private void initAnimations() {
		mYuanbaoLayout.setVisibility(View.VISIBLE);
		mYuanbaoShadowImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();

				// hide yuanbao
				hideYuanbao();

				// bundle parameter
				b.putBoolean("from_yb", true);

				Intent intent = new Intent(VideoActivity.this,
						GuagualeActivity.class);
				intent.putExtras(b);
				VideoActivity.this.startActivity(intent);

			}
			
		});
		
		
		// Slides the layout down by the screen height minus 300 px over 3 s, and fillAfter keeps
		// it at the end point; for example, a 1920 px screen moves it 1620 px.
		TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, Utils.getInstance().mScreenHeight-300);
		moveAnimation.setDuration(3000);
		moveAnimation.setFillEnabled(true);
		moveAnimation.setFillBefore(false);
		moveAnimation.setFillAfter(true);

		mYuanbaoLayout.startAnimation(moveAnimation);
		
		// Raises the layout above its siblings, such as the list, so it draws over them while it
		// moves.
		mYuanbaoLayout.bringToFront();
		
		moveAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	private void bindData() {
		mVideoListView.setAdapter(mVideoAdapter);
		
		// Starts on the Juji group, the same value the field is initialised with.
		mCurrentGid	= Constants.kGIDJuji;
	}
	
	private void requestData() {
		mVideoListView.setRefreshing();
		
		fetchDataFromServer(mLastUpdateTimestamp);
	}
	
	private void fetchDataFromServer(final String lastUpdateTimestamp) {
		StringBuilder stb		= new StringBuilder("");
		
		stb.append(Constants.kCyrotoAPI);
		stb.append("wzf_lists/list_videos?");
		
		// Example: pull from start with gid g gives base +
		// "wzf_lists/list_videos?lastts=0&count=10&gid=g". A pull from end with cursor "12345"
		// gives lastts=12345 instead.
		if(bPullFromStart) {
			stb.append("lastts=0");
		}
		else {
			// With no cursor yet, a pull from end asks for the first page, and updateListView
			// appends it.
			if(lastUpdateTimestamp == null || lastUpdateTimestamp.equalsIgnoreCase("")) {
				stb.append("lastts=0");
			}
			else {
				stb.append("lastts=" + lastUpdateTimestamp);
			}
		}
		
		stb.append("&count=10");
		stb.append("&gid=" + mCurrentGid);
		
		// Keeps a single task in the shared slot: whatever task is stored there and still running
		// is cancelled before the new one replaces it.
		if(Utils.getInstance().mHttpTask != null && Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
			Utils.getInstance().mHttpTask.cancel(true);
			Utils.getInstance().mHttpTask	= null;
		}
		
		HttpParams				params		= new HttpParams();
		// The callback acts only on this id with non-null data, so the two must match.
		params.setActionId(HttpActionID.REQUEST_VIDEO_LIST_ACTION_ID);
		params.setActionUrl(stb.toString());
		
		Utils.getInstance().mHttpTask		= new HttpTask(this,
				new HttpTask.HttpCallbackInterface() {
					
					@Override
					public void callBack(int resultCode, int actionId,
							String actionParam, Object netData) {
						// Called for every result, including null data, so the refresh header
						// stops spinning even when nothing is shown.
						mVideoListView.onRefreshComplete();
						if(actionId == HttpActionID.REQUEST_VIDEO_LIST_ACTION_ID && netData != null) {
							updateListView(netData, actionParam);
						}
					}
				});
		
		Utils.getInstance().mHttpTask.execute(params);
	}
	
	private void updateListView(Object	netData, String	prevUpdateTime) {
		VideoListEntity					videoItems		= (VideoListEntity) netData;
		
		// An empty page leaves both the list and the cursor unchanged.
		if(videoItems.mVideoItems.size() <= 0) {
			return ;
		}
		
		if(mVideoAdapter != null) {
			// A full reload clears the old rows before setting the new ones; a pull from end keeps
			// them and adds the page after them.
			if(bPullFromStart) {
				mVideoAdapter.clearData();
				
				mVideoAdapter.setData(videoItems);
			}
			else {
				mVideoAdapter.appendData(videoItems);
			}
			
			mVideoAdapter.notifyDataSetChanged();
		}
		
		// The last item's timestamp becomes the next lastts. With 10 items, index 9 is read.
		mLastUpdateTimestamp = videoItems.mVideoItems.get(videoItems.mVideoItems.size() - 1).mVideoTS;
	}
	
	private void initListeners() {
		mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// list positions are shifted by one by the pull-to-refresh header
				VideoListEntity.VideoItemEntity		videoItemEntity		= mVideoAdapter.getVideoItemEntity(position - 1);
				
				Bundle b = new Bundle();
				// VideoPlayerActivity.initData reads this "url" extra.
				b.putString("url", videoItemEntity.mVideoExternalURL);
				
				Intent intent = new Intent(VideoActivity.this, VideoPlayerActivity.class);
				intent.putExtras(b);
				VideoActivity.this.startActivity(intent);
			}
			
		});
		
		mVideoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Mode BOTH lets either end trigger a refresh, and the current mode tells whether
				// to reload or append.
				switch(refreshView.getCurrentMode()) {
				case PULL_FROM_START:
					bPullFromStart	= true;
					requestData();
					break;
				case PULL_FROM_END:
					bPullFromStart	= false;
					requestData();
					break;
				default:
					break;
				}
			}
		});
		
		mReturnImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoActivity.this.finish();
			}
		});
		
		mJujiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tab switch restyles the buttons, changes the group and forces a full reload,
				// so items from the two groups never mix in one list.
				setActive(0);
				mCurrentGid			= Constants.kGIDJuji;
				bPullFromStart		= true;
				
				requestData();
			}
		});
		
		mHuaxuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setActive(1);
				mCurrentGid			= Constants.kGIDHuaxu;
				bPullFromStart		= true;
				
				requestData();
			}
		});
	}
	
	/**
	 * Index 0 marks Juji active and 1 marks Huaxu active; any other value changes nothing.
	 */
	private void setActive(int	index) {
		switch(index) {
		case 0:
			mJujiButton.setBackgroundResource(R.drawable.tabbar_active_left_bkg);
			mHuaxuButton.setBackgroundResource(R.drawable.tabbar_inactive_right_bkg);
			break;
		case 1:
			mJujiButton.setBackgroundResource(R.drawable.tabbar_inactive_left_bkg);
			mHuaxuButton.setBackgroundResource(R.drawable.tabbar_active_right_bkg);
			break;
		default:
			break;
		}
	}
	
}

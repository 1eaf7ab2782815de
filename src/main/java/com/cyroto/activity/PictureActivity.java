/*
 * Shows a two-tab grid of pictures fetched page by page from the server, and on some launches
 * animates an overlay that opens GuagualeActivity. onCreate looks up the views, creates the
 * adapter, wires the listeners, and may start the overlay animation. It then binds the adapter and
 * sends the first request. fetchDataFromServer builds the list URL from mCurrentGid,
 * bPullFromStart and the last item's timestamp, and its callback feeds updateGridView, which
 * replaces or appends adapter data and records the new timestamp. The HTTP task is held in the
 * Utils singleton, so starting a request here cancels a still-running one that another screen put
 * in the same slot.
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

public class PictureActivity extends Activity {

	private GridView mPictureGridView = null;
	private ImageView mReturnImageView = null;

	private Button mJuzhaoButton = null;
	private Button mHaibaoButton = null;
	
	private PictureAdapter mPictureAdapter = null;
	/**
	 * Timestamp of the last item in the latest non-empty result. It is null before the first
	 * response and "" after an empty one or a tab change; fetchDataFromServer sends both as
	 * lastts=0.
	 */
	private String mLastUpdateTimestamp = null;
	/**
	 * Group id sent as the gid query parameter; it starts as kGIDJuzhao, the group the left button
	 * selects.
	 */
	private int mCurrentGid = Constants.kGIDJuzhao;
	/**
	 * While true, requests ask for lastts=0 and updateGridView replaces the adapter data instead
	 * of appending to it.
	 */
	private boolean bPullFromStart = true;

    private RelativeLayout mYuanbaoLayout = null;
    private ImageView mYuanbaoShadowImageView = null;
    
    /**
     * Decided once per onCreate; it controls whether initAnimations runs and so whether the
     * overlay is shown at all.
     */
    private boolean mShowYuanbao = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_picture_layout);
		
		// Only even values show the overlay: 4 % 2 is 0 so it shows, 7 % 2 is 1 so it stays
		// hidden, and a negative odd value gives -1, which also hides it.
		mShowYuanbao = (Utils.getInstance().getRandomNumber() % 2 == 0 ? true : false);
        
        initViews();
        initAdapters();
        initListeners();
        
        if (mShowYuanbao) {
        	// Must follow initViews, because it uses mYuanbaoLayout and mYuanbaoShadowImageView.
        	initAnimations();
        }
        
        bindData();
        // The first request goes out with mLastUpdateTimestamp still null, so the query carries
        // lastts=0.
        requestData();
	}

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("PictureActivity"); //statistic activity start
        MobclickAgent.onResume(this); //statistic time duration
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("PictureActivity"); //end statistic activity
        MobclickAgent.onPause(this);
    }
    
    /**
     * Besides setting both views GONE, this replaces the fill-after translate animation on the
     * layout with one that holds alpha 0 after its 100 ms run, so the last frame left on the
     * layout is fully transparent.
     */
    private void hideYuanbao() {

    	mYuanbaoLayout.setVisibility(View.GONE);
    	mYuanbaoShadowImageView.setVisibility(View.GONE);
        
        Animation animation = new AlphaAnimation(0,0);
        animation.setDuration(100);
        animation.setFillEnabled(true);
        animation.setFillBefore(false);
        animation.setFillAfter(true);
        mYuanbaoLayout.startAnimation(animation);
    }
	
	private void initViews() {
		
		mPictureGridView = (GridView) findViewById(R.id.picture_grid_view_id);
		mReturnImageView = (ImageView) findViewById(R.id.return_btn_id);
		
		mJuzhaoButton = (Button) findViewById(R.id.juzhao_btn_id);
		mHaibaoButton = (Button) findViewById(R.id.haibao_btn_id);
		
		mYuanbaoLayout = (RelativeLayout) findViewById(R.id.yuanbao_section_id);
		mYuanbaoShadowImageView = (ImageView) findViewById(R.id.yuanbao_target_pos_id);
	}

	private void initAdapters() {

		mPictureAdapter = new PictureAdapter(this);
	}
	
	private void initAnimations() {

    	// The layout is made visible only on launches where mShowYuanbao is true.
    	mYuanbaoLayout.setVisibility(View.VISIBLE);
        
        mYuanbaoShadowImageView.setOnClickListener(new View.OnClickListener() {
            
        	@Override
            public void onClick(View v) {
        		
        		Bundle b = new Bundle();
        		b.putBoolean("from_yb", true);
        		Intent intent = new Intent(PictureActivity.this, GuagualeActivity.class);
        		intent.putExtras(b);
        		
        		// The overlay is hidden before the next activity starts, so it is gone when the
        		// user comes back; the from_yb extra is set to true only on this path.
        		hideYuanbao();
        		
        		startActivity(intent);
            }
        });
        
        // Slides the layout straight down by mScreenHeight - 300 pixels over 3 seconds; on a
        // 1920-pixel-high screen it ends 1620 pixels below its laid-out place. Fill-after keeps it
        // drawn there, although a view animation does not move the view's real layout bounds.
        Animation animation = new TranslateAnimation(0, 0, 0, Utils.getInstance().mScreenHeight - 300);
        animation.setDuration(3000); //设置动画持续时间
        animation.setFillEnabled(true);
        animation.setFillBefore(false);
        animation.setFillAfter(true);
        mYuanbaoLayout.startAnimation(animation); //给组件播放动画效果
        // Raises the layout above its siblings so the grid does not cover it while it moves.
        mYuanbaoLayout.bringToFront();
        
        animation.setAnimationListener(new Animation.AnimationListener() {
            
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

		mPictureGridView.setAdapter(mPictureAdapter);
	}
	
	private void requestData() {
	
		fetchDataFromServer(mLastUpdateTimestamp);
	}
	
	/**
	 * Builds list_shots?lastts=…&count=20&gid=…; for example, with bPullFromStart false, a stored
	 * timestamp of 12345 and gid 3, the query ends in lastts=12345&count=20&gid=3. An empty or
	 * null timestamp falls back to lastts=0.
	 */
	private void fetchDataFromServer(String lastUpdateTimestamp) {
	
		StringBuilder stb = new StringBuilder("");
		stb.append(Constants.kCyrotoAPI);
		stb.append("wzf_lists/list_shots?");
		if (bPullFromStart) {
			stb.append("lastts=" + 0);
		} else if (lastUpdateTimestamp == null || lastUpdateTimestamp.equalsIgnoreCase("")) {
			stb.append("lastts=" + 0);
		} else {
			stb.append("lastts=" + lastUpdateTimestamp);
		}
		stb.append("&count=20");
		stb.append("&gid=" + mCurrentGid);
		
		// Only a task still RUNNING is cancelled; a finished or pending one is simply replaced
		// when the new task is assigned below.
		if (Utils.getInstance().mHttpTask != null) {
			
			if (Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
				Utils.getInstance().mHttpTask.cancel(true);
				Utils.getInstance().mHttpTask = null;
			}
		}
		
		HttpParams params = new HttpParams();
		params.setActionId(HttpActionID.REQUEST_PICTURE_LIST_ACTION_ID);
		params.setActionUrl(stb.toString());
		
		Utils.getInstance().mHttpTask = new HttpTask(this, new HttpTask.HttpCallbackInterface() {
			
			@Override
			public void callBack(int resultCode, int actionId, String actionParam,
					Object netData) {

				// Responses with another action id or with no data are dropped, and the grid stays
				// as it was.
				if (actionId == HttpActionID.REQUEST_PICTURE_LIST_ACTION_ID && netData != null) {
				
					updateGridView(netData, actionParam);
				}
			}
		});
		Utils.getInstance().mHttpTask.execute(params);
	}
	
	/**
	 * netData must be a PictureListEntity, or the cast throws. A non-empty page replaces the data
	 * on a fresh pull and is appended otherwise.
	 */
	private void updateGridView(Object netData, String prevUpdateTime) {

		PictureListEntity entity = (PictureListEntity) netData;
		if (entity.mPictureItems.size() > 0) {
			if (mPictureAdapter != null) {
				if (bPullFromStart) {
					mPictureAdapter.clearData();
					mPictureAdapter.setData(entity);
				} else {
					mPictureAdapter.appendData(entity);
				}
				mPictureAdapter.notifyDataSetChanged();
			}
			// The last item's timestamp becomes the cursor for the next page: with 20 items, it is
			// the mPictureTS of item 19.
			mLastUpdateTimestamp = entity.mPictureItems.get(entity.mPictureItems.size() - 1).mPictureTS;
		} else {
			// An empty page empties the grid and resets the cursor to "", so the next request
			// starts again at lastts=0; both happen only when the adapter exists.
			if (mPictureAdapter != null) {
				mPictureAdapter.clearData();
				mPictureAdapter.notifyDataSetChanged();
				
				mLastUpdateTimestamp = "";
			}
		}
	}
	
	/**
	 * Tapping the tab that is already active does nothing. Switching tabs clears the cursor and
	 * forces a fresh pull, so the other group's first page replaces the current items instead of
	 * being appended.
	 */
	private void changeViewContent(int gid) {
	
		if (mCurrentGid != gid) {
			mCurrentGid = gid;
			mLastUpdateTimestamp = "";
			bPullFromStart = true;
			requestData();
		}
	}
	
	private void initListeners() {

		mPictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The full list reaches the full-screen view through the Utils singleton. Only the
				// tapped position travels in the Intent extras, under the currentIdx key that
				// PictureFullScreenActivity reads.
				Utils.getInstance().mPictureListEntity = mPictureAdapter.getPictureListEntity();
								
				final Bundle b = new Bundle();
				b.putInt("currentIdx", position);

				Intent intent = new Intent(PictureActivity.this, PictureFullScreenActivity.class);
				intent.putExtras(b);
				
				startActivity(intent);
			}
		});
		
		mReturnImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PictureActivity.this.finish();
			}
		});
		
		mJuzhaoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The background changes before the reload check, so it is set even when this tab
				// was already active.
				setActive(0);
				changeViewContent(Constants.kGIDJuzhao);
			}
		});
		
		mHaibaoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setActive(1);
				changeViewContent(Constants.kGIDHaibao);
			}
		});
	}
	
	/**
	 * Index 0 marks the left button active and 1 the right one; any other value leaves both
	 * backgrounds unchanged.
	 */
	private void setActive(int index) {
		
		switch (index) {
		case 0:
			mJuzhaoButton.setBackgroundResource(R.drawable.tabbar_active_left_bkg);
			mHaibaoButton.setBackgroundResource(R.drawable.tabbar_inactive_right_bkg);
			break;
		case 1:
			mJuzhaoButton.setBackgroundResource(R.drawable.tabbar_inactive_left_bkg);
			mHaibaoButton.setBackgroundResource(R.drawable.tabbar_active_right_bkg);
			break;
		default:
			break;
		}
	}
}

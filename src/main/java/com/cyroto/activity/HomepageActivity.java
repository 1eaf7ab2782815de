/*
 * Home screen that sends taps on its image tiles to other screens, shows either a login prompt or
 * the signed-in user's nickname and icon, and fetches a banner from the server once per creation.
 * onCreate binds the views, attaches the navigation listeners and starts the banner request.
 * onResume, and the return from the settings screen, refresh the user area from the UserInfo held
 * on the Utils singleton. The banner request uses the singleton's single HttpTask slot, so
 * starting it cancels any request still running from another screen. Analytics page tracking
 * starts in onResume and ends in onPause.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.BannerEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.UserInfo;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpTask;
import com.umeng.analytics.MobclickAgent;

public class HomepageActivity extends Activity {
    
    /**
     * Page name given to both the analytics start and end calls; the two must match for the page
     * view to pair up.
     */
    private static final String TAG = "HomepageActivity";
    
    RelativeLayout mapLayout = null;
    
    /**
     * View handles stay null until initViews runs in onCreate; initListeners, loadBanner and
     * initData all dereference them.
     */
    ImageView mVideoImageView = null;
    ImageView mGuagualeImageView = null;
    ImageView mDatoutieImageView = null;
    ImageView mHanfuImageView = null;
    ImageView mPictureImageView = null;
    ImageView mSettingsImageView = null;
    TextView mLoginTextView = null;
    ImageView mUserIconImageView = null;
    
    /**
     * Shows the downloaded banner; it gets a click listener only when the server marks the banner
     * as a link.
     */
    ImageView mBannerImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initListeners();
        loadBanner();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	
    	MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
    
    private void initViews() {
        mVideoImageView = (ImageView)findViewById(R.id.video_control_id);
        mGuagualeImageView = (ImageView)findViewById(R.id.guaguale_control_id);
        mDatoutieImageView = (ImageView)findViewById(R.id.datoutie_control_id);
        mHanfuImageView = (ImageView)findViewById(R.id.hanfu_control_id);
        mPictureImageView = (ImageView)findViewById(R.id.picture_control_id);
        mSettingsImageView = (ImageView)findViewById(R.id.settings_btn_id);
        mLoginTextView = (TextView)findViewById(R.id.login_user_info_id);
        mUserIconImageView = (ImageView)findViewById(R.id.user_icon_btn_id);
        
        mBannerImageView = (ImageView)findViewById(R.id.banner_img);
    } 
    
    /**
     * Takes the logged-out branch when there is no UserInfo or its UID is null or empty
     * (equalsIgnoreCase with "" matches only the empty string); otherwise it shows the nickname
     * and loads the icon asynchronously through the shared image loader.
     */
    private void initData() {
        UserInfo userinfo = Utils.getInstance().mUserInfo;
        
        if(userinfo == null || userinfo.mUserUID == null || userinfo.mUserUID.equalsIgnoreCase("")) {
            mLoginTextView.setText(getResources().getString(R.string.login_str));
            // Replaces the listener set in initListeners with an equivalent one that also opens
            // LoginActivity.
            mLoginTextView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(HomepageActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        
            // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
            mUserIconImageView.setVisibility(View.GONE);
            
            mLoginTextView.invalidate();
            mUserIconImageView.invalidate();
        } else {
            // No listener is removed here, so tapping the nickname still opens LoginActivity
            // through the listener attached earlier.
            mLoginTextView.setText(userinfo.mUserNickname);
            
            Utils.getInstance().imageLoader.displayImage(userinfo.mUserIconURL, mUserIconImageView);
            
            mUserIconImageView.setVisibility(View.VISIBLE);
            
            mUserIconImageView.invalidate();
        }
    }
    
    private void initListeners() {
        mVideoImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HomepageActivity.this, VideoActivity.class);
                startActivity(intent);
            }
        });
        
        mGuagualeImageView.setOnClickListener(new OnClickListener() {
          
          @Override
          public void onClick(View arg0) {
    		Intent intent = new Intent();
    		
    		// The scratch-card tile needs a login: without one the same intent is pointed at
    		// LoginActivity after a toast; with one it opens GuagualeActivity with from_yb set to
    		// false.
    		if (!Utils.getInstance().checkLogin()) {
    			Toast.makeText(HomepageActivity.this, R.string.not_logged_in_str, Toast.LENGTH_LONG).show();
    			intent.setClass(HomepageActivity.this, LoginActivity.class);
    		}else {
    			Bundle b = new Bundle();
    		    b.putBoolean("from_yb", false);
    			intent.setClass(HomepageActivity.this, GuagualeActivity.class);
    			intent.putExtras(b);
    		}
    		startActivity(intent);
          }
    	});
        
        mDatoutieImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HomepageActivity.this, DatoutieActivity.class);
                startActivity(intent);
            }
        });
        
        mPictureImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HomepageActivity.this, PictureActivity.class);
                startActivity(intent);
            }
        });
        
        mHanfuImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HomepageActivity.this, HanfuActivity.class);
                startActivity(intent);
            }
        });
        
        mLoginTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HomepageActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        
        mSettingsImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HomepageActivity.this, SettingsActivity.class);
                // Request code 1 is the one onActivityResult matches to refresh the user area when
                // settings closes.
                startActivityForResult(intent, 1);
            }
        });
    }
    
    /**
     * Builds the banner endpoint from the base API constant, frees the shared task slot and starts
     * a new HttpTask whose callback receives the parsed BannerEntity.
     */
    private void loadBanner() {
    	StringBuilder stb = new StringBuilder()
		.append(Constants.kCyrotoAPI).append("wzf_banner/get_banner");
	    
		// The singleton tracks one request at a time; a running one is cancelled with interruption
		// and the slot cleared before it is reused.
		if (Utils.getInstance().mHttpTask != null 
				&& Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
			Utils.getInstance().mHttpTask.cancel(true);
			Utils.getInstance().mHttpTask = null;
		}
		
		HttpParams params = new HttpParams();
		params.setActionId(HttpActionID.REQUEST_APP_BANNER_ACTION_ID);
		params.setActionUrl(stb.toString());

		Utils.getInstance().mHttpTask = new HttpTask(HomepageActivity.this, new HttpTask.HttpCallbackInterface() {
			
			@Override
			public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
				// Results for other action IDs and null data are ignored; only status 0 leads to
				// the image being shown.
				if(actionId == HttpActionID.REQUEST_APP_BANNER_ACTION_ID && netData != null) {
					BannerEntity entity = (BannerEntity)netData;
					if (entity.mStatus == 0) {
						Utils.getInstance().imageLoader.displayImage(entity.mBannerImgURL, mBannerImageView);
						
						// only "url" banners open a page when tapped; "static" banners are just shown
						if (!entity.mBannerResourceType.equalsIgnoreCase("static")
								&& entity.mBannerResourceType.equalsIgnoreCase("url")) {
							// The listener captures entity and passes its extra info as the page
							// URL, together with its title, to PureWebviewActivity.
							mBannerImageView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Bundle b = new Bundle();
						            b.putString("url", entity.mBannerExtraInfo);
						            b.putString("title", entity.mBannerTitle);
						            Intent intent = new Intent(HomepageActivity.this, PureWebviewActivity.class);
						            intent.putExtras(b);
						            startActivity(intent);
								}
							});
						}
					}
				}
			}
		});
		
		// The callback above runs once this request finishes; until then the banner view keeps its
		// layout content.
		Utils.getInstance().mHttpTask.execute(params);
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only request 1 (settings) is handled, and the result code is ignored, so the user area
        // refreshes however settings was closed.
        switch(requestCode) {  
	        case 1:  
	            initData();  
	            break;  
	        default:  
        }  
        super.onActivityResult(requestCode, resultCode, data);  
    }
}

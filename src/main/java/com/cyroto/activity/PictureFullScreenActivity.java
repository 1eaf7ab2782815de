/*
 * Shows pictures full screen in a ViewPager, starting at the position passed in the currentIdx
 * extra, and offers save-to-album and share for the page on screen. mCurrentIdx is set from that
 * extra, kept in step by the page change listener, and read by the save and share threads. Both
 * buttons call saveToAlbum on a worker thread and post a Message to mHandler, which was created in
 * onCreate on the UI thread, so the toast and the share chooser are shown there. initData must run
 * first, because it sets the index that bindData selects and the handler the threads post to.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.adapter.PictureFullScreenPagerAdapter;
import com.cyroto.weizifu.dialog.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PictureFullScreenActivity extends Activity {

	/**
	 * Index of the page on screen; it is written on the UI thread and read by worker threads when
	 * a button is tapped.
	 */
	private int mCurrentIdx = 0;
	private ImageView mReturnBtn = null;
	private TextView mDownloadTextView = null; 
	
	private PictureFullScreenPagerAdapter mPagerAdapter = null;
	private ViewPager mPictureViewPager = null;
	
    private ShareDialog mShareDialog = null;
    
    private ImageView mShareBtn = null;
    
    private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_picture_fullscreen_layout);
		
		initData();
		initViews();

		initAdapters();
		initListeners();
		
		bindData();
	}

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("PictureFullScreenActivity"); //statistic activity start
        MobclickAgent.onResume(this); //statistic time duration
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("PictureFullScreenActivity"); //end statistic activity
        MobclickAgent.onPause(this);
    }
	
	private void initViews() {
		
		mReturnBtn = (ImageView) findViewById(R.id.return_btn_id);
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PictureFullScreenActivity.this.finish();
			}
		});
		
		mShareBtn = (ImageView) findViewById(R.id.share_btn_id);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Saving runs off the UI thread; the saved file path goes back as msg.obj with
				// what=2, so the handler can attach it to a share intent.
				new Thread() {
					
					public void run() {
						
						String savePath = mPagerAdapter.saveToAlbum(mCurrentIdx);
						
						Message msg = new Message();
						msg.what = 2;
						msg.obj = savePath;
						
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		});
		
		mDownloadTextView = (TextView) findViewById(R.id.download_to_local_id);
	    mDownloadTextView.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public void onClick(View v) {
	            
                // Does the same save as sharing, but posts what=1 with no path, so the handler
                // only shows the save toast.
                new Thread() {
                
                	public void run() {
                    
                		mPagerAdapter.saveToAlbum(mCurrentIdx);
                    
                		Message msg = new Message();
                		msg.what = 1;
                    
                		mHandler.sendMessage(msg);
                	}
                }.start();
            }
        });

		mPictureViewPager = (ViewPager) findViewById(R.id.picture_viewpager_id);
	}
	
	private void initData() {
		
		Bundle b = getIntent().getExtras();
		
		// Requires extras on the launching Intent; PictureActivity puts the tapped grid position
		// here.
		mCurrentIdx = b.getInt("currentIdx");
		
		// Created in onCreate on the main thread, so messages posted from the worker threads are
		// handled on that thread.
		mHandler = new Handler() {

	        @Override
	        public void handleMessage(Message msg) {

	            switch (msg.what) {
	            case 1: {
	                
	                Toast.makeText(PictureFullScreenActivity.this, R.string.save_image_succ, Toast.LENGTH_LONG).show();
                }
	                break;
	                
	            case 2: {
	                
	                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	                
	                File file = new File((String) msg.obj);
	                
	                sharingIntent.setType("image/*");
	                // The image is shared as a file Uri built from the saved path, and the chooser
	                // is titled with the app name.
	                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	                
	                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "卫子夫剧照");
	                sharingIntent.putExtra(Intent.EXTRA_TEXT, "来自#卫子夫#APP的精彩图片，还有神秘大奖等你拿！");
	                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
                }
	                break;

	            default:
	                break;
	            }
	        }
		};
	}
	
	private void initAdapters() {
		
		mPagerAdapter = new PictureFullScreenPagerAdapter(this);
	}
	
	private void initListeners() {
	
		mPictureViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Keeps mCurrentIdx on the page shown, so save and share act on that page rather
				// than the one the screen opened at.
				mCurrentIdx = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void bindData() {

		mPictureViewPager.setAdapter(mPagerAdapter);
		// Called after setAdapter, so the pager has pages to select from when it jumps to the
		// tapped picture.
		mPictureViewPager.setCurrentItem(mCurrentIdx);
	}
}

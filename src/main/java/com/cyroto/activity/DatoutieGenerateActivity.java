/*
 * Shows the picture whose URL arrives in the pictureURL extra and lets the user pick their own
 * photo with the camera or from the gallery. initData downloads the picture on a background thread
 * into Utils.mCacheBitmap, then posts an empty message to a main-thread Handler that displays it.
 * A gallery result (request 1) or camera result (request 2) is passed on as a URI string in the
 * localimage extra to DatoutieResultActivity, which reads the same cached bitmap.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.misc.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DatoutieGenerateActivity extends Activity {

	private String mPictureURL = null;
	
	private ImageView mReturnBtn = null;
	private ImageView mImageViewer = null;
	private ImageView mUseCamera = null;
	private ImageView mUseAlbum = null;
	
	private View mUserPhotoImageView = null;
	
	private Handler  mHandler = null;
	
	/**
	 * Set just before the camera is launched and restored in onCreate from saved state.
	 */
	private File mCameraPhotoFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generate_datoutie_layout);
		if (savedInstanceState != null) {
			mCameraPhotoFile = (File) savedInstanceState.getSerializable("camera_photo_file");
		}
		
		initViews();
		initListeners();
		bindData();
		
		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; request 2 reads the photo from this file.
		outState.putSerializable("camera_photo_file", mCameraPhotoFile);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DatoutieGenerateActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DatoutieGenerateActivity");
		MobclickAgent.onPause(this);
	}
	
	private void initData() {
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras();
		mPictureURL = bundle.getString("pictureURL");

		// The Handler is created here on the main thread, so handleMessage runs there and may
		// touch mImageViewer. The message carries no data, because the worker writes the bitmap to
		// Utils.mCacheBitmap before sending it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mImageViewer.setImageBitmap(Utils.getInstance().mCacheBitmap);
				mImageViewer.invalidate();
			}
			
		};
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// The cache file name is the part of the URL after the last slash, e.g. a URL
				// ending in /pics/p1.jpg gives p1.jpg, which is appended to
				// mAppExternalStoragePath. A URL with no slash gives lastIndex 0 and uses the
				// whole string.
				int lastIndex = mPictureURL.lastIndexOf("/") + 1;
				String filename = Utils.getInstance().mAppExternalStoragePath + mPictureURL.substring(lastIndex);
		    	Utils.getInstance().mCacheBitmap = Utils.getInstance().getBitmapFromUrl(mPictureURL, filename);
		    	
		    	Message message = new Message();
		    	mHandler.sendMessage(message);
			}
		};
		
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	private void initViews() {
		mReturnBtn = (ImageView) findViewById(R.id.return_btn_id);
		mImageViewer = (ImageView) findViewById(R.id.picture_viewer_id);
		mUseCamera = (ImageView) findViewById(R.id.use_camera_id);
		mUseAlbum = (ImageView) findViewById(R.id.use_album_id);
		
		mUserPhotoImageView = findViewById(R.id.user_photo_id);
	}
	
	private void initListeners() {
		mReturnBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				DatoutieGenerateActivity.this.finish();
			}
			
		});
		
		mUseCamera.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				// mkdir creates only the last directory level and does nothing if that directory
				// already exists.
				Utils.getInstance().mPhotoDir.mkdir();
				
				// EXTRA_OUTPUT makes the camera write the full photo to this file.
				// onActivityResult reads the photo from here, not from the result intent.
				mCameraPhotoFile = new File(Utils.getInstance().mPhotoDir, Utils.getInstance().getPhotoFileName());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraPhotoFile));
				DatoutieGenerateActivity.this.startActivityForResult(intent, 2);
			}
			
		});
		
		mUseAlbum.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Request code 1 sends the picked image's URI through case 1 of onActivityResult.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				
                DatoutieGenerateActivity.this.startActivityForResult(intent, 1);				
			}
			
		});
	}
	
	private void bindData() {
		
	}
	
	// 调用相机/相册功能返回后的回调函数
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// resultCode is not checked. To tell that something was chosen, case 1 relies on data
		// being non-null and case 2 on the photo file existing.
		switch (requestCode) {
			case 1:
				if (data != null) {
					Uri uri = data.getData();
					
					Bundle bundle = new Bundle();
			        bundle.putString("localimage", uri.toString());
			        Intent intent = new Intent();
			        intent.putExtras(bundle);
			        intent.setClass(DatoutieGenerateActivity.this, DatoutieResultActivity.class);
			        DatoutieGenerateActivity.this.startActivity(intent);
				}
				break;
				
			case 2:
				if (mCameraPhotoFile.exists()) {
			        Uri uri = Uri.fromFile(mCameraPhotoFile);
					Bundle bundle = new Bundle();
					bundle.putString("localimage", uri.toString());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(DatoutieGenerateActivity.this, DatoutieResultActivity.class);
					DatoutieGenerateActivity.this.startActivity(intent);
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

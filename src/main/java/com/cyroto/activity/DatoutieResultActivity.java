/*
 * Combines the user's photo with the template picture, then saves and shares the result. onCreate
 * decodes the image behind the localimage URI, scales it to 720 pixels wide and keeps a mutable
 * RGB_565 copy. A SandboxView inside mLayout displays that copy beneath the template from
 * Utils.mCacheBitmap. The save button renders mLayout to a JPEG in the app's external storage
 * path, shows a toast and then offers the file to a share chooser.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.dialog.ShareDialog;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.view.touchview.SandboxView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatoutieResultActivity extends Activity {

	private String mLocalPictureURL = null;
	
	private ImageView  mReturnBtn = null;
	private TextView mSaveAndShare = null;
	private ImageView mImageViewer = null;

	private RelativeLayout  mLayout = null;
	private SandboxView mUserImageView = null;
	
	private Bitmap mSelectedBitmap = null;
	/**
	 * Fixed output width. The height follows from the source's aspect ratio in onCreate.
	 */
	private int mBitmapWidth = 720;
	private int mBitmapHeight = 0;
	private String mSaveFilename = null;
	
	private ShareDialog mShareDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datoutie_result_layout);
		
		mLocalPictureURL = getIntent().getExtras().getString("localimage");
		
		ContentResolver resolver = getContentResolver();
		try {
			InputStream in = resolver.openInputStream(Uri.parse(mLocalPictureURL));
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// The height keeps the aspect ratio, e.g. a 1080x1440 source gives 720 * 1440 / 1080 =
			// 960. The float cast keeps the division fractional until the final int cast truncates
			// it.
			mBitmapHeight = (int)((float)mBitmapWidth * bitmap.getHeight() / bitmap.getWidth());
			Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, mBitmapWidth, mBitmapHeight, false);
			// The scaled bitmap is copied as a mutable RGB_565 bitmap, and then both earlier
			// bitmaps are recycled to free their pixels. If an IOException occurs, mSelectedBitmap
			// stays null.
			mSelectedBitmap = tmpBitmap.copy(Bitmap.Config.RGB_565, true);
			tmpBitmap.recycle();
			bitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}

		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DatoutieResultActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DatoutieResultActivity");
		MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		mReturnBtn = (ImageView) findViewById(R.id.return_btn_id);
		mImageViewer = (ImageView) findViewById(R.id.picture_viewer_id);
		mUserImageView = new SandboxView(this, mSelectedBitmap);
		mLayout = (RelativeLayout) findViewById(R.id.datoutie_generate_layout_id);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mUserImageView.setLayoutParams(params);
		mLayout.addView(mUserImageView);
		
		// The SandboxView was appended last, so bringToFront moves the template image back to the
		// top of its parent's drawing order.
		mImageViewer.bringToFront();
		
		mSaveAndShare = (TextView)findViewById(R.id.save_and_share_id);
	}
	
	private void initListeners() {
		mReturnBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				DatoutieResultActivity.this.finish();
			}
			
		});
		
		mSaveAndShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The drawing cache captures mLayout as shown, with the user's photo and the
				// template together. mSaveFilename is set before the stream opens so that
				// shareImage can find the file.
				mLayout.buildDrawingCache();
				Bitmap bitmap = mLayout.getDrawingCache();
				FileOutputStream fos = null;  
			     try {  
			    	 mSaveFilename = Utils.getInstance().mAppExternalStoragePath + 
									Utils.getInstance().getSavePhotoFileName();
			         fos = new FileOutputStream(mSaveFilename);  
			         if (null != fos) {  
			        	 bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			             
			         }  
			     } catch (FileNotFoundException e) {  
			         // If the file cannot be opened, the click returns early with no toast and no
			         // share. The finally block still runs, but fos is null then.
			         e.printStackTrace(); 
			         return;
			     } finally {
			         if (null != fos) {  
			             try {
			                 fos.flush();  
			                 fos.close();  
			             } catch (IOException e) {  
			                 e.printStackTrace();  
			             }  
			         }  
			     }
			     
			     showSaveSuccess();
			     shareImage();
			}
		});
	}
	
	private void showSaveSuccess() {
		Toast.makeText(this, R.string.save_to_local_succ_str, Toast.LENGTH_LONG).show();
	}
	
	private void shareImage() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);  
        File file = new File(mSaveFilename);  
        sharingIntent.setType("image/*");  
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  
  
        // This flag clears the share activity from the task when the task is reset, so relaunching
        // the app from the launcher returns here.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
  
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "卫子夫剧照");  
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "我用#卫子夫#APP做的大头帖，这么好玩你造吗？");  
        DatoutieResultActivity.this.startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));  
	}
	
	private void bindData() {
		// The template shown is the bitmap that DatoutieGenerateActivity downloaded into Utils.
		mImageViewer.setImageBitmap(Utils.getInstance().mCacheBitmap);
	}
}

package com.cyroto.weizifu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.PictureListEntity;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.view.scaleview.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

/**
 * Full-screen pager with one zoomable page per picture, read from the list held by Utils.
 */
public class PictureFullScreenPagerAdapter extends PagerAdapter {
	private Context                             mContext = null;
	private PictureListEntity                mListEntity = null;
	private DisplayImageOptions             options;
    
    public PictureFullScreenPagerAdapter(Context context) {
        this.mContext = context;
        // Holds the same list object as Utils, so getCount follows whatever that list contains at
        // the time.
        this.mListEntity = Utils.getInstance().mPictureListEntity;
        options = new DisplayImageOptions.Builder().build();
    }

    @Override
    public int getCount() {
        return mListEntity.mPictureItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
    	// The page view returned by instantiateItem is itself the key object.
    	return view.equals(object);
    }

    /**
     * Removes exactly the page view that instantiateItem added.
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        ((ViewPager) viewGroup).removeView((View) object);
    }

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.pager_picture_fullscreen_layout, null);
		ScaleImageView imageView = (ScaleImageView) imageLayout.findViewById(R.id.image);
		String picUrl = mListEntity.mPictureItems.get(position).mPictureURL;
		
		ImageLoader.getInstance().displayImage(picUrl, imageView, options, 
			new SimpleImageLoadingListener() {
			    @Override
			    public void onLoadingStarted(String imageUri, View view) {
			    }
	
			    @Override
			    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    }
	
			    // view is the ScaleImageView passed to displayImage, which is why
			    // resetDefaultScale can cast it.
			    @Override
			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    	// set an reasonable default scale when loading image done.
			    	resetDefaultScale(view, loadedImage);
			    }
			});

        // Insertion index 0 only affects child order; the page position comes from the adapter.
        view.addView(imageLayout, 0);
        return imageLayout;
	}

    /*
     *  Set ScaleImageview's default scale parameters.
     */
    private void resetDefaultScale(View view, Bitmap loadedImage) {
    	// mContext must be an Activity, because the display metrics are read through its window
    	// manager.
    	DisplayMetrics      dMetrics = new DisplayMetrics();
    	int                 screenWidth = 0, screenHeight = 0;
        float               defaultScale = 0;
        
    	((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
    	screenWidth = dMetrics.widthPixels;
    	screenHeight = dMetrics.heightPixels;
    	
    	
	    // Example on a 1080x1920 portrait screen. A 2000x1000 image gives 1920 / (1000*1080/2000)
	    // = 3.56. A 1000x2000 image gives 1080 / (1000*1920/2000) = 1.125.
	    if (loadedImage.getWidth() >= loadedImage.getHeight()) {
	    	if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    		// due to the screen's height adjusted, thus the scaled width is constrained by screen's width, that's say, width is displayed full width
	    		defaultScale = screenWidth / (loadedImage.getWidth() * screenHeight / (float)loadedImage.getHeight());
	    	} else {
	    		// due to the screen's height adjusted, thus the scaled height is constrained by screen's height, that's say, height is displayed full height 
	    		defaultScale = screenHeight / (loadedImage.getHeight() * screenWidth / (float)loadedImage.getWidth());
	    	}
	    } else {
    		// due to the landscape's height adjusted, thus the scaled width is constrained by screen's width, that's say, width is displayed full width
	    	defaultScale = screenWidth / (loadedImage.getWidth() * screenHeight /(float)loadedImage.getHeight());
	    }
	    // Below 1, the picture is wider (or taller) than the screen in that orientation, so the
	    // other side is the one that fills the screen, at the reciprocal scale.
	    if (defaultScale < 1) {
	    	defaultScale = 1 / defaultScale;
	    }
	    ((ScaleImageView)view).setMinScale(1);
	    ((ScaleImageView)view).setMidScale(defaultScale);
	    ((ScaleImageView)view).setMaxScale(defaultScale + 0.5f);  
    }
    
    /*
     * get picture's url according to idx.
     */
    public String getPicURL(int idx) {
    	return mListEntity.mPictureItems.get(idx).mPictureURL;
    }
    
    /*
     * save file to local store, return file full path
     */ 
    public String saveToAlbum(int idx) {
    	String              picUrl = mListEntity.mPictureItems.get(idx).mPictureURL;
    	// get file name
    	int                 urlLen = picUrl.lastIndexOf("/") + 1;
    	// Example: ".../img/a.jpg" is saved as mAppExternalStoragePath + "a.jpg".
    	String              filename = Utils.getInstance().mAppExternalStoragePath + picUrl.substring(urlLen);
    	
    	Utils.getInstance().getBitmapFromUrl(picUrl, filename);
    	
    	// scan shared folder
		//   to insert or erase thumbnail into gallery app
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filename));
        intent.setData(uri);
        mContext.sendBroadcast(intent);
    	
    	
    	return filename;
    }
}

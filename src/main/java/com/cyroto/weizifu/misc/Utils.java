/*
 * Keeps one shared instance that holds the app's global state: image loader setups, the signed-in
 * user, package and screen details, and the Weibo and QQ login handles. Call initUtils with a
 * Context before anything else, because every later preference, package and logout call goes
 * through the stored context. User fields live in two places, mUserInfo and the private
 * preferences file "appsys.local.dbfile". saveUserInfo writes both, initUserInfo reloads them, and
 * clearUserInfo drops the uid and logs out of both providers. It also offers small helpers for MD5
 * hex strings, timestamped photo names, image download and JPEG saving.
 */
package com.cyroto.weizifu.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyroto.weizifu.entity.PictureListEntity;
import com.cyroto.weizifu.net.HttpTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.tencent.tauth.Tencent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils{
	private static Utils _instance;
	public HttpTask mHttpTask = null;
	public ImageLoader imageLoader = null;
	public Oauth2AccessToken mWeiboAccessToken;
	
	public DisplayImageOptions options = null;
	public ImageLoaderConfiguration defaultConfig= null;
		
	public ImageLoader transImageLoader = null;
	public DisplayImageOptions transOptions = null;
	public ImageLoaderConfiguration transConfig= null;
	
	public Bitmap mCacheBitmap = null;
	public PictureListEntity mPictureListEntity = null;
	
	private Context mContext = null;
	public UserInfo mUserInfo = null;
	
	//application road
	public String mAppEnglishName 				= null;
	public String mAppExternalStoragePath 		= null;
	private String mAppPackageName = null;

	//photo path
	public File mPhotoDir =null;
	//application version
	public String mVersion							= null;	
	//device info
	public int mScreenWidth = 0;
	public int mScreenHeight = 0;
	
	public Random generator = null; 
	
	/** 微博 Web 授权类，提供登陆等功能  */
	public  SsoHandler mSsoHandler = null;

	public  WeiboAuth mWeiboAuth = null;

	/** QQ 授权类，提供登陆等功能  */
	public Tencent mTencent = null;
	public QQAuth2AccessToken mQQAccessToken = null;
	
	/**
	 * Creates the instance lazily on first call and returns that same object afterwards.
	 */
	public static Utils getInstance(){
		if(_instance == null)
		{
			_instance = new Utils();
		}
		return _instance;
	}
	
	/**
	 * mContext is assigned first because every init step below reads it, including initUserInfo,
	 * which ignores its own parameter.
	 */
	public void initUtils(Context ctx){		
		mContext = ctx;
		initImageLoader(ctx);
		initUserInfo(ctx);
	
		initApplicationNames();
		initAppVersion();
	    initDeviceInfo();
	}
	
	private void initDeviceInfo(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}
	
	/**
	 * Joins versionCode and versionName with a dot, so code 3 and name "1.2" give "3.1.2".
	 * mVersion stays null if the lookup fails.
	 */
	private void initAppVersion(){
		PackageManager pm = mContext.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			mVersion = packageInfo.versionCode + "." + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void initApplicationNames(){
		PackageManager pm = mContext.getApplicationContext().getPackageManager();
		
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e){
		}
		// Falls back to "Unknown" when the application info lookup failed and ai is still null.
		mAppEnglishName = (String)(ai != null ? pm.getApplicationLabel(ai):"Unknown");

		// Ends in a separator so callers can append a file name directly.
		mAppExternalStoragePath  = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		mAppPackageName = mContext.getPackageName();
		mPhotoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	}

	/**
	 * Only defaultConfig is applied here. transConfig is built now and kept for
	 * setImageLoaderStyle. The default uses RGB_565 bitmaps and JPEG disc cache entries. The trans
	 * variant uses ARGB_8888 and PNG, so it keeps alpha. Both cache at up to 480x800 with quality
	 * 75.
	 */
	private void initImageLoader(Context ctx){
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		defaultConfig = new ImageLoaderConfiguration.Builder(ctx)
			.defaultDisplayImageOptions(options)
			.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
			.build();
		
		imageLoader.init(defaultConfig);
		
		transOptions = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
		
		transConfig = new ImageLoaderConfiguration.Builder(ctx)
			.defaultDisplayImageOptions(transOptions)
			.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null)
			.build();		
	}
	
	/**
	 * Style 1 selects the default configuration and any other value selects the trans one. The
	 * shared loader is destroyed first so the new configuration replaces the current one.
	 */
	public void setImageLoaderStyle(int style){
		if(style == 1){
			imageLoader.destroy();
			imageLoader.init(defaultConfig);
		}else{
			imageLoader.destroy();
			imageLoader.init(transConfig);
		}
	}
		
	/**
	 * Missing string keys load as null, and the guagua day and win flag default to 0 and false.
	 */
	private void initUserInfo(Context ctx){
		
		mUserInfo = new UserInfo();
		SharedPreferences share = mContext.getSharedPreferences("appsys.local.dbfile", Context.MODE_PRIVATE);
		mUserInfo.mUserUID = share.getString("uid", null);
		
		mUserInfo.mUserFrom = share.getString("ufrom", null);
		mUserInfo.mUserNickname = share.getString("unickname", null);
		mUserInfo.mUserIconURL = share.getString("uiconurl", null);
		
		mUserInfo.mUserExternalUID = share.getString("u_external_uid", null);
		mUserInfo.mUserExternalToken = share.getString("u_external_token", null);
		
		mUserInfo.mLastGuaguaDay = share.getInt("u_last_guagua_day", 0);
		mUserInfo.mLastGuaguaWin = share.getBoolean("u_last_guagua_win", false);

	}	
	
	/**
	 * Removes only the "uid" key, so the other stored fields remain. Setting the in-memory uid to
	 * "" makes checkLogin return false straight away.
	 */
	public void clearUserInfo(){
		SharedPreferences share = mContext.getSharedPreferences("appsys.local.dbfile", Context.MODE_PRIVATE);
		share.edit().remove("uid").commit();
		mUserInfo.mUserUID = "";
		
		//clear save data
		QQAccessTokenKeeper.clear(mContext);
		weiboLogout();
		if(mTencent != null){
			mTencent.logout(mContext);
		}	
		
			
	}
	
	/**
	 * The Weibo logout request runs only with a stored token that is still valid. The stored token
	 * is cleared only when the server answers with "result" equal to "true". Errors and IO
	 * failures are ignored, so the token stays.
	 */
	private void weiboLogout(){
		 Oauth2AccessToken accessToken = WeiboAccessTokenKeeper.readAccessToken(mContext);
		 
		 if(accessToken != null && accessToken.isSessionValid()){
			 LogoutAPI logoutAPI = new LogoutAPI(accessToken);
			 logoutAPI.logout(new RequestListener() {
				@Override
				public void onIOException(IOException e) {
				}
				
				@Override
				public void onError(WeiboException e) {
				}
				
				@Override
				public void onComplete4binary(ByteArrayOutputStream responseOS) {
				}
				
				@Override
				public void onComplete(String response) {
					if(!TextUtils.isEmpty(response)){
						try{
							JSONObject obj = new JSONObject(response);
							String value = obj.getString("result");
							if("true".equalsIgnoreCase(value)){
								WeiboAccessTokenKeeper.clear(mContext);
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
				}
			 });
		 }
	}
	
	/**
	 * Returns 32 lowercase hex characters, two per digest byte, with the high nibble first.
	 */
	public String getMD5(String info) throws NoSuchAlgorithmException{
		char md5String[] = new char[16 * 2];
		char hexDigits[] = {
				'0','1','2','3','4','5',
				'6','7','8','9','a','b',
				'c','d','e','f'
		};
		
		byte[] infoBytes = info.getBytes();
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(infoBytes);
		
		byte[] md5Bytes = digest.digest();
		int len = md5Bytes.length;
		int index = 0;
		for(int i=0;i < len;i++){
			byte digestByte = md5Bytes[i];
			// The byte is sign-extended before the shift, and masking with 0xf keeps the right
			// nibble. For 0xA7 (-89), -89 >> 4 is -6, and -6 & 0xf is 10, giving 'a'. -89 & 0xf is
			// 7, giving '7', so the pair is "a7".
			md5String[index++] = hexDigits[digestByte >> 4 & 0xf];
			md5String[index++] = hexDigits[digestByte & 0xf];
			
		}
		
		return  new String(md5String);
	}
	
	/**
	 * Parses the legacy string SDK field and returns 0 if it is not a number.
	 */
	public static int getPhoneAndroidSDK(){
		
		int version = 0;
		try{
			version=Integer.valueOf(Build.VERSION.SDK);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	    
	    return version;  
	}
	
	/**
	 * Each field updates mUserInfo and is committed to the preferences file on its own. A null
	 * argument is stored as null.
	 */
	public void saveUserInfo(String ufrom, String uname, String uid, String uicon_url,
								String u_external_uid, String u_external_token){
		SharedPreferences share = mContext.getSharedPreferences("appsys.local.dbfile", Context.MODE_PRIVATE);
		
		mUserInfo.mUserUID = uid;
		share.edit().putString("uid", uid).commit();
		
		mUserInfo.mUserFrom = ufrom;
		share.edit().putString("ufrom", ufrom).commit();
		
		mUserInfo.mUserNickname = uname;
		share.edit().putString("unickname", uname).commit();
		
		mUserInfo.mUserIconURL = uicon_url;
		share.edit().putString("uiconurl", uicon_url).commit();
		
		mUserInfo.mUserExternalUID = u_external_uid;
		share.edit().putString("u_external_uid", u_external_uid).commit();
		
		mUserInfo.mUserExternalToken = u_external_token;
		share.edit().putString("u_external_token", u_external_token).commit();
		
		
	}
	
	/**
	 * Persists the current in-memory guagua day and win flag under the keys initUserInfo reads
	 * them back from.
	 */
	public void saveUserGuaguaResults(){
		SharedPreferences share = mContext.getSharedPreferences("appsys.local.dbfile", Context.MODE_PRIVATE);
		share.edit().putInt("u_last_guagua_day", mUserInfo.mLastGuaguaDay).commit();
		share.edit().putBoolean("u_last_guagua_win", mUserInfo.mLastGuaguaWin).commit();
	}
	
	/**
	 * Only the in-memory uid is checked. Null or empty, including the "" set by clearUserInfo,
	 * means not logged in.
	 */
	public boolean checkLogin(){
		if(mUserInfo.mUserUID == null || mUserInfo.mUserUID.equalsIgnoreCase("")){
			return false;
		}else{
			return true;
		}
	}
	
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		
		// The quoted 'IMG' is a literal, so names read "IMG_" followed by date and time, with
		// ".jpg" appended.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date) + ".jpg";
		
	}
	
	public String getSavePhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date) + ".jpg";
		
	}
		
	/**
	 * Returns null when the URL is malformed, reading fails or the content is not an image, and
	 * then saves nothing. If only the save fails, the decoded bitmap is still returned.
	 */
	public Bitmap getBitmapFromUrl(String imgUrl, String savePath) {
		Bitmap bitmap = null;
		InputStream is = null;
 		try {
			URL url = new URL(imgUrl);
			is = url.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			// The stream is closed before saving, so the save only ever touches the decoded
			// bitmap.
			is.close();
			
			if (bitmap != null) {
				saveFile(bitmap, savePath);
			}
			
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

    /**
     * Creates or overwrites fileName and writes the bitmap as JPEG at quality 80. An IOException
     * propagates to the caller.
     */
    private void saveFile(Bitmap bm, String fileName) throws IOException {
    	FileOutputStream fileout = new FileOutputStream(fileName);
    	BufferedOutputStream bos = new BufferedOutputStream(fileout);
    	bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
    	bos.flush();
    	bos.close();
    }

	/**
	 * Uses a fresh Random on each call and can return any int, negatives included.
	 */
	public int getRandomNumber(){
		Random rnd = new Random();
		return rnd.nextInt();
	}
	
}

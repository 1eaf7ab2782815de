/*
 * Settings screen with back, logout, about-us and update-check entries, plus a label showing the
 * version kept in Utils. The update check asks the server for the latest version through the
 * shared Utils HTTP task and compares it with the local version. On a mismatch it offers a dialog
 * whose OK button starts AsyncDownloadTask. When that task calls back, downloadNewAPK looks for
 * download.apk in the app's external storage folder and hands it to the system installer only if
 * hasMatchingSignature accepts it. Logout clears the stored user and returns result code 1.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.asynctask.AsyncDownloadTask;
import com.cyroto.weizifu.entity.UpdateAppEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

public class SettingsActivity extends Activity {

	private ImageView mReturnImageView = null;
	private RelativeLayout mAboutUsLayout = null;
	private RelativeLayout mCheckUpdateLayout = null;
	private TextView mLogoutTextView = null;
	private TextView mCurrentVersionTextView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_layout);
		
		initViews();
		initListeners();
	}

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("SettingsActivity"); //statistic activity start
        MobclickAgent.onResume(this); //statistic time duration
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("SettingsActivity"); //end statistic activity
        MobclickAgent.onPause(this);
    }
	
	private void initViews() {
		
		mReturnImageView = (ImageView) findViewById(R.id.return_btn_id);
		mAboutUsLayout = (RelativeLayout) findViewById(R.id.about_us_id);
		mCheckUpdateLayout = (RelativeLayout) findViewById(R.id.update_check_id);
		mLogoutTextView = (TextView) findViewById(R.id.logout_textview_id);
		mCurrentVersionTextView = (TextView) findViewById(R.id.current_version_text_id);
		
		// The logout entry is hidden when no user id is stored, whether it is null or empty.
		if (Utils.getInstance().mUserInfo.mUserUID == null || Utils.getInstance().mUserInfo.mUserUID.equalsIgnoreCase("")) {
			
			mLogoutTextView.setVisibility(View.GONE);
		}
		
		mCurrentVersionTextView.setText(Utils.getInstance().mVersion);
	}

	private void initListeners() {
	
		mReturnImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SettingsActivity.this.finish();
			}
		});
		
		mLogoutTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// User info is cleared before finishing. Result code 1, with an Intent naming
				// HomepageActivity, reaches the starting activity if it used
				// startActivityForResult.
				Utils.getInstance().clearUserInfo();
				
				Intent intent = new Intent(SettingsActivity.this, HomepageActivity.class);
				setResult(1, intent);
				SettingsActivity.this.finish();
			}
		});
		
		mAboutUsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(SettingsActivity.this, PureWebviewActivity.class);
				
				Bundle b = new Bundle();
				// Reuses PureWebviewActivity with the url and title keys it reads in onCreate.
				b.putString("url", Constants.kAboutUSURL);
				b.putString("title", getResources().getString(R.string.about_us_text));
				intent.putExtras(b);
				
				startActivity(intent);
			}
		});
		
		mCheckUpdateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    
			    StringBuilder stb = new StringBuilder("");
				stb.append(Constants.kCyrotoAPI);
				stb.append("wzf_app/get_latest_version?device=android");
							
				// Follows the same single-slot rule as the picture list: a still-running request
				// from any screen is cancelled, so only one task lives in Utils.mHttpTask.
				if (Utils.getInstance().mHttpTask != null) {
						
					if (Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
						Utils.getInstance().mHttpTask.cancel(true);
						Utils.getInstance().mHttpTask = null;
					}
				}
					
				HttpParams params = new HttpParams();
				params.setActionId(HttpActionID.REQUEST_APP_UPDATE_ACTION_ID);
				params.setActionUrl(stb.toString());
					
				Utils.getInstance().mHttpTask = new HttpTask(SettingsActivity.this, new HttpTask.HttpCallbackInterface() {
						
						@Override
						public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
	
							if (actionId == HttpActionID.REQUEST_APP_UPDATE_ACTION_ID && netData != null) {
							
							    final UpdateAppEntity entity = (UpdateAppEntity) netData;
							    final String url = entity.mURL;
							    // Only equality is tested, after trimming and ignoring case. "1.2
							    // " and "1.2" count as current, while any other server string,
							    // higher or lower, opens the update dialog.
							    if ( Utils.getInstance().mVersion.trim().equalsIgnoreCase(entity.mVersion.trim())) {
							        //最新版本，无需更新
							        
	                                Toast.makeText(SettingsActivity.this, R.string.latest_version_str, Toast.LENGTH_LONG).show();
							    } else {
							        AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
	                                alert.setTitle(getResources().getString(R.string.update_app_str));
	                                alert.setMessage(R.string.has_update_str);
	                                // url was captured as final above, so this listener can pass
	                                // it to AsyncDownloadTask after the HTTP callback has
	                                // returned.
	                                alert.setPositiveButton(getResources().getString(R.string.prompt_ok), new DialogInterface.OnClickListener() {
	                                    
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        //执行下载动作，并安装 -- Begin
	                                        new AsyncDownloadTask(SettingsActivity.this, url, new AsyncDownloadTask.CallBack() {
	                                            @Override
	                                            public void callback() {
	                                                // 安装
	                                                downloadNewAPK();
	                                            }
	                                        }).execute(url);
	                                        //执行下载动作，并安装 -- End
	                                    }
	                                });
	                                // Cancel only closes the dialog; nothing is downloaded.
	                                alert.setNegativeButton(getResources().getString(R.string.prompt_cancel), new DialogInterface.OnClickListener() {
	                                    
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        dialog.dismiss();
	                                    }
	                                });
	                                alert.show();
							    }
							}
						}
					});
					Utils.getInstance().mHttpTask.execute(params);
			}
		});
	}
	
    /**
     * Expects the downloaded file at mAppExternalStoragePath + "/download.apk". If the signature
     * check fails, it returns with no message. Otherwise it opens the file with the
     * package-archive MIME type so the system installer handles it.
     */
    private void downloadNewAPK() {
        File apkFile = new File(Utils.getInstance().mAppExternalStoragePath + "/download.apk");
        if (!hasMatchingSignature(apkFile)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Accepts the archive only when it parses with signatures, its package name equals this app's,
     * and its signature array equals the installed app's element by element in the same order. A
     * missing installed package gives false through the NameNotFoundException branch.
     */
    private boolean hasMatchingSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo returns null for a missing or unparsable file, so a failed or
            // partial download is rejected here.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}

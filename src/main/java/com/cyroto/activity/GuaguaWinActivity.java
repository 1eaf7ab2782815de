/*
 * Shows a prize the user has won, loads the prize picture in the background, and collects an email
 * and a mobile number to claim it. The prize name, ID and picture path come from the launching
 * Intent's extras, so the screen must be started with those keys. Submitting chains two requests
 * through the single app-wide HttpTask slot held by Utils: the contact update first, then the
 * award confirmation, but only if the update reports status 0. Once confirmation succeeds,
 * mSubmited turns true and the form is locked, which stops the leave confirmation. Back and the
 * return button both go through queryQuit.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.ConfirmAwardEntity;
import com.cyroto.weizifu.entity.UpdateUserInfoEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpTask;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class GuaguaWinActivity extends Activity {

	private ImageView mReturnImageView = null;
	private String mPrizeName = null;		// 奖品名称
	/**
	 * Overwritten in onCreate; if the prize_id extra is absent, Bundle.getInt gives 0 rather than
	 * this -1.
	 */
	private int mPrizeID = -1;				// 奖品ID
	private String mPrizeThumbPath = null;	// 奖品小图路径
	private TextView mSubmit = null;		// 提交
	private TextView mEmail = null;			// 邮箱
	private TextView mMobile = null;		// 手机
	private String mUserEmail = null;		// 用户邮箱
	private String mUserMobile = null;		// 用户手机号码
	private AlertDialog.Builder mAlertDialog = null;
	private ImageView mShareImageView = null;
	private String mWinString = null;
	private TextView mWinPrompt = null;
	/**
	 * Set only after the award confirmation returns status 0; while it is false, leaving the
	 * screen asks the user first.
	 */
	private boolean mSubmited = false;
	private ImageView mPrizeImageView = null;
	private Handler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guaguawin_layout);
		// 获取相关信息
		Bundle b = getIntent().getExtras();
		// getExtras gives null when the Intent has no extras, so callers must supply them; the
		// shown caller in GuagualeActivity puts prize_name, prize_id and prize_thumb_url.
		mPrizeName = b.getString("prize_name");
		mPrizeID = b.getInt("prize_id");
		mPrizeThumbPath = b.getString("prize_thumb_url");
		// Built once here from the extra; a missing prize name would be printed as the text null.
		mWinString = "您的运气打败了全国99%的人，恭喜获得" + mPrizeName;
		initViews();
		initListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuaguaWinActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuaguaWinActivity");
		MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		mReturnImageView = (ImageView)findViewById(R.id.return_btn_id);
		mSubmit = (TextView)findViewById(R.id.submit_id);
		mEmail = (TextView)findViewById(R.id.input_email_id);
		mMobile = (TextView)findViewById(R.id.input_mobile_id);
		mShareImageView = (ImageView)findViewById(R.id.share_btn_id);
		mWinPrompt = (TextView)findViewById(R.id.win_prompts);
		mPrizeImageView = (ImageView)findViewById(R.id.win_prize_img_id);
		mWinPrompt.setText(mWinString);
		
		// Runs on a plain thread so loading the picture does not block the UI; the result is
		// handed to mHandler, whose handleMessage runs on the main thread, where the ImageView may
		// be touched.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// For a path ending in img/p/a.png, lastIndexOf finds the final slash and +1
				// points at a, so the cache file is the external storage path plus a.png; with no
				// slash, -1+1 is 0 and the whole path is used.
				int start = mPrizeThumbPath.lastIndexOf("/")+1;
				String filename = Utils.getInstance().mAppExternalStoragePath + mPrizeThumbPath.substring(start);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = Utils.getInstance().getBitmapFromUrl(mPrizeThumbPath, filename);
				mHandler.sendMessage(msg);
			}
		};
		
		// Assigned before the thread is started below; the runnable reads mHandler only when it
		// runs, so starting the thread first could meet a null handler.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is whatever getBitmapFromUrl returned, passed straight to the view.
				mPrizeImageView.setImageBitmap((Bitmap)msg.obj);
				mPrizeImageView.invalidate();
			}
			
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Before the award is confirmed, asks whether to abandon the claim: the positive button only
	 * dismisses, so the user stays, and the negative one finishes the activity. After confirmation
	 * it finishes directly.
	 */
	private void queryQuit() {
		if (!mSubmited) {
			mAlertDialog = new AlertDialog.Builder(this);
			mAlertDialog.setTitle(R.string.ask_cancel_str);
			mAlertDialog.setMessage(R.string.cancel_notice_str);
			mAlertDialog.setPositiveButton(R.string.prompt_continue, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mAlertDialog.setNegativeButton(R.string.prompt_giveup, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			mAlertDialog.show();	
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is consumed by returning true; Back is redirected to queryQuit so an
		// unclaimed prize is not left without asking, while other keys still get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			queryQuit();
		} else {
			super.onKeyUp(keyCode, event);
		}
		return true;
	}
	
	private void initListeners() {
		mReturnImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryQuit();
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 提交操作
				mUserEmail = mEmail.getText().toString();
				mUserMobile = mMobile.getText().toString();
				// Both fields must be non-blank after trimming, so a value of only spaces counts
				// as empty; only then does the two-step request start.
				if (mUserEmail != null && !mUserEmail.trim().equalsIgnoreCase("")
						&& mUserMobile != null && !mUserMobile.trim().equalsIgnoreCase("")) {
					updateUserInfo();
				} else {
					// 提示数据不完整
					invalidData();
				}
			}
		});
		
		mShareImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分享操作
				shareAwards();
			}
		});
		
	}
	
	/**
	 * Sends plain text through a chooser so the user picks the target app; CLEAR_WHEN_TASK_RESET
	 * keeps the chosen app's screen from staying in this task after the task is reset from the
	 * launcher.
	 */
	private void shareAwards() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);   
		sharingIntent.setType("text/plain");   
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "我中奖啦!"); 
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "我在#卫子夫#幸运抽中了" + mPrizeName +",运气打败了全国99%的人！你也快来试试运气吧!");
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.string_share)));
	}
	
	// 数据非法
	private void invalidData() {
		mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setTitle(R.string.invalid_data_str);
		mAlertDialog.setMessage(R.string.email_or_mobile_missing_str);
		mAlertDialog.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Sends mobile and email as query parameters, URL-encoded so characters such as @ or +
	 * survive; uid comes from the user info held by Utils.
	 */
	private void updateUserInfo() {
		StringBuilder stb = new StringBuilder("");
		stb.append(Constants.kCyrotoAPI);
		stb.append("wzf_user/set_user_info?");
		stb.append("uid=" + Utils.getInstance().mUserInfo.mUserUID);
		stb.append("&mobile=" + URLEncoder.encode(mUserMobile));
		stb.append("&email=" + URLEncoder.encode(mUserEmail));
		// Only one HttpTask is kept app-wide in Utils; a running one is cancelled and dropped
		// before this request takes the slot.
		if (Utils.getInstance().mHttpTask != null && Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
			Utils.getInstance().mHttpTask.cancel(true);
			Utils.getInstance().mHttpTask = null;
		}
		HttpParams params = new HttpParams();
		params.setActionId(HttpActionID.REQUEST_UPDATE_USER_ACTION_ID);
		params.setActionUrl(stb.toString());
		Utils.getInstance().mHttpTask = new HttpTask(this, new HttpTask.HttpCallbackInterface() {
			
			@Override
			public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
				// Results for other action IDs or with no data are ignored, so a null response
				// shows nothing to the user. Status 0 continues to the award confirmation; any
				// other status reports failure.
				if (actionId == HttpActionID.REQUEST_UPDATE_USER_ACTION_ID && netData != null) {
					UpdateUserInfoEntity entity = (UpdateUserInfoEntity) netData;
					if (entity.mStatus == 0) {
						confirmAwards();
					} else {
						submitResults(false);
					}
				}
			}
		});
		Utils.getInstance().mHttpTask.execute(params);
	}
	
	/**
	 * Second step, reached only after the contact update succeeded; it confirms this prize ID for
	 * the user.
	 */
	private void confirmAwards() {
		StringBuilder stb = new StringBuilder("");
		stb.append(Constants.kCyrotoAPI);
		stb.append("wzf_draw_prize/confirm_awards?");
		stb.append("uid=" + Utils.getInstance().mUserInfo.mUserUID);
		stb.append("&prize_id=" + mPrizeID);
		if (Utils.getInstance().mHttpTask != null && Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
			Utils.getInstance().mHttpTask.cancel(true);
			Utils.getInstance().mHttpTask = null;
		}
		HttpParams params = new HttpParams();
		params.setActionId(HttpActionID.REQUEST_CONFIRM_AWARD_ACTION_ID);
		params.setActionUrl(stb.toString());
		Utils.getInstance().mHttpTask = new HttpTask(this, new HttpTask.HttpCallbackInterface() {
			
			@Override
			public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
				if (actionId == HttpActionID.REQUEST_CONFIRM_AWARD_ACTION_ID && netData != null) {
					ConfirmAwardEntity entity = (ConfirmAwardEntity) netData;
					// On status 0 the success dialog is shown, the form is locked and mSubmited is
					// set, so later Back presses leave without asking.
					if (entity.mStatus == 0) {
						submitResults(true);
						invalidSubmit();
						mSubmited = true;
					} else {
						submitResults(false);
					}
				}
			}
		});
		Utils.getInstance().mHttpTask.execute(params);
	}
	
	/**
	 * When succ is true, the positive button offers sharing; when false, a long toast and a dialog
	 * both show the same failure text.
	 */
	private void submitResults(boolean succ) {
		if (succ) {
			// 弹出提示，可选择分享
			mAlertDialog = new AlertDialog.Builder(this);
			mAlertDialog.setTitle(R.string.submit_succ_str);
			mAlertDialog.setMessage(R.string.submit_succ_msg_str);
			mAlertDialog.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					shareAwards();
				}
			});
			mAlertDialog.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mAlertDialog.show();
		} else {
			Toast.makeText(this, R.string.submit_fail_str, Toast.LENGTH_LONG).show();
			mAlertDialog = new AlertDialog.Builder(this);
			mAlertDialog.setTitle(R.string.submit_fail_str);
			mAlertDialog.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * Removes the submit listener and disables both inputs so a confirmed prize cannot be claimed
	 * a second time from this screen.
	 */
	private void invalidSubmit() {
		mSubmit.setText(R.string.submit_fin_str);
		mSubmit.setOnClickListener(null);
		mEmail.setEnabled(false);
		mMobile.setEnabled(false);
	}
}

/*
 * Runs one scratch-card draw: it asks the server for a result, shows that result under a
 * scratchable grey mask, and checks once per second until the mask view says scratching can
 * finish. Outside from_yb mode, only one draw per UTC day is allowed; the day number and win flag
 * are saved through Utils, and a second visit on the same day just shows the stored outcome image
 * without a request. When the check fires, a win finishes this screen and opens GuaguaWinActivity
 * with the prize extras, and a loss shows a dialog.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.GuaguaEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpTask;
import com.cyroto.weizifu.view.touchview.GuaguaImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class GuagualeActivity extends Activity{
	
	private ImageView mReturnImageView = null;
	private ProgressDialog mProgressDialog = null;
	private GuaguaImageView mMaskImageView = null;
	private Timer mCalculateTimer = null;
	
	private Handler mTimerHandler = null;
	private GuaguaEntity mEntity = null;
	private boolean mEnableGuagua = true;
	private boolean mLastGuaguaWin = false;
	/**
	 * Whole days since the epoch, used as the once-per-day key; it stays 0 in from_yb mode.
	 */
	private int mToday = 0;
	private boolean mFromYuanBao = false;
	private TextView mGuaguaTitle = null;
	private AlertDialog.Builder mAlertDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guaguale_layout);
		// Shown before initData so it covers the draw request; it is dismissed in initViews when
		// no draw will be made, and otherwise in the response callback.
		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.loading_awards_str), getResources().getString(R.string.pls_wait_msg));
		// initData must run before initViews, because initViews reads mFromYuanBao and
		// mEnableGuagua.
		initData();
		initViews();
		initListeners();
		if (mEnableGuagua) {
			requestData();
		} else {
			if (mLastGuaguaWin) {
				setWinUI(true);
			} else {
				setWinUI(false);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second check so it no longer posts to this activity after it is destroyed.
		if (mCalculateTimer != null) {
			mCalculateTimer.cancel();
			mCalculateTimer = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuaguaActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuaguaActivity");
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		mReturnImageView = (ImageView)findViewById(R.id.return_btn_id);
		mMaskImageView = (GuaguaImageView)findViewById(R.id.guagua_mask_id);
		mGuaguaTitle = (TextView)findViewById(R.id.title_id);
		if (mFromYuanBao) {
			mGuaguaTitle.setText(R.string.guaguale_title_from_yb_str);
		}
		if (mEnableGuagua) {
			mMaskImageView.beginRubbler(Color.parseColor("#d3d3d3"), 60, 10);
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
	 
	private void initListeners() {
		mReturnImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkQuit();
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkQuit();
		} else {
			super.onKeyUp(keyCode, event);
		}
		return true;
	}
	
	private void checkQuit() {
		// The give-up question appears only once a draw result exists and only outside from_yb
		// mode; choosing give up still records today's result, so leaving does not allow a second
		// draw on the same day.
		if (mEntity != null && !mFromYuanBao) {
			mAlertDialog = new AlertDialog.Builder(this);
			mAlertDialog.setTitle(R.string.ask_use_cancel_str);
			mAlertDialog.setMessage(R.string.cancel_guagua_notice_str);
			mAlertDialog.setPositiveButton(R.string.guagua_continue_str, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mAlertDialog.setNegativeButton(R.string.prompt_giveup, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (mEntity != null) {
						Utils.getInstance().mUserInfo.mLastGuaguaWin = mEntity.mIsWin == 1;
						Utils.getInstance().mUserInfo.mLastGuaguaDay = mToday;
						Utils.getInstance().saveUserGuaguaResults();
					}
					finish();
				}
			});
			mAlertDialog.show();
		} else {
			finish();
		}
	}
	
	private void initData() {
		// getExtras must be non-null; a missing from_yb extra reads as false.
		mFromYuanBao = this.getIntent().getExtras().getBoolean("from_yb");
		if (mFromYuanBao) {
			mEnableGuagua = true;
		} else {
			// Integer division by 86,400,000 ms: a clock of 172,800,005 ms gives day 2, and every
			// time up to 259,199,999 ms keeps it at 2.
			mToday = (int)(System.currentTimeMillis() / (24 * 3600 * 1000));
			// Because the test is >=, it also blocks the draw when the stored day is ahead of the
			// clock, for example after the device time was moved back.
			if (Utils.getInstance().mUserInfo.mLastGuaguaDay >= mToday) {
				mEnableGuagua = false;
				mLastGuaguaWin = Utils.getInstance().mUserInfo.mLastGuaguaWin;
			}
		}
		
		// Created on the main thread during onCreate, so the timer's messages are handled there,
		// where views and dialogs may be used.
		mTimerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 0:
					// Cancels the timer at the first completion message so no further checks are
					// scheduled.
					mCalculateTimer.cancel();
					if (!mFromYuanBao) {
						Utils.getInstance().mUserInfo.mLastGuaguaDay = mToday;
						Utils.getInstance().mUserInfo.mLastGuaguaWin = mEntity.mIsWin == 1;
						Utils.getInstance().saveUserGuaguaResults();
					}
					if (mEntity.mIsWin == 1) {
						// 跳转到中奖界面
						finish();
						Bundle b = new Bundle();
						b.putString("prize_name", mEntity.mPrizeName);
						b.putInt("prize_id", mEntity.mPrizeID);
						b.putString("prize_thumb_url", mEntity.mPrizeThumbPath);
						Intent intent = new Intent(GuagualeActivity.this, GuaguaWinActivity.class);
						intent.putExtras(b);
						startActivity(intent);
					} else {
						showGuaguaNotWin();
					}
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
		
		mCalculateTimer = new Timer();
		// Starts at once and repeats every 1000 ms on the Timer's own thread, which is why it only
		// posts message 0 instead of touching views.
		mCalculateTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (mMaskImageView != null && mMaskImageView.canFinishScratch()) {
					Message msg = new Message();
					msg.what = 0;
					mTimerHandler.sendMessage(msg);
				}
			}
		}, 0, 1000);
	}
	
	private void showGuaguaNotWin() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.not_win_str);
		alert.setMessage(R.string.encourage_user_str);
		alert.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	@SuppressWarnings("deprecation")
	private void setWinUI(boolean bWin) {
		if (bWin) {
			mMaskImageView.setImageDrawable(getResources().getDrawable(R.drawable.win_awards));
		} else {
			if (mFromYuanBao) {
				// Losses in from_yb mode use a different image from daily-draw losses.
				mMaskImageView.setImageDrawable(getResources().getDrawable(R.drawable.not_win_but_goon));
			} else {
				mMaskImageView.setImageDrawable(getResources().getDrawable(R.drawable.not_win_awards));
			}
		}
	}

	private void requestData() {
		StringBuilder stb = new StringBuilder("");
		stb.append(Constants.kCyrotoAPI);
		stb.append("wzf_draw_prize/draw_prize?");
		stb.append("uid=" + Utils.getInstance().mUserInfo.mUserUID);
		if (Utils.getInstance().mHttpTask != null && Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
			Utils.getInstance().mHttpTask.cancel(true);
			Utils.getInstance().mHttpTask = null;
		}
		HttpParams params = new HttpParams();
		params.setActionId(HttpActionID.REQUEST_GUAGUALE_ACTION_ID);
		params.setActionUrl(stb.toString());
		Utils.getInstance().mHttpTask = new HttpTask(this, new HttpTask.HttpCallbackInterface() {
			
			@Override
			public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
				if (actionId == HttpActionID.REQUEST_GUAGUALE_ACTION_ID && netData != null) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mEntity = (GuaguaEntity)netData;
					// A non-zero status is shown as a loss regardless of mIsWin.
					if (mEntity.mStatus == 0 && mEntity.mIsWin == 1) {		
						// 中奖了
						setWinUI(true);
					} else {
						// 未中奖
						setWinUI(false);
					}
					// Requests a new layout after the image under the mask has been swapped.
					mMaskImageView.requestLayout();
				}
			}
		});
		Utils.getInstance().mHttpTask.execute(params);
	}
}

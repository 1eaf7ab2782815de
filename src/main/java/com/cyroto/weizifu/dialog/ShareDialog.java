/*
 * Shows a list of share targets and sends the title, description and URL stored by initShareDialog
 * as plain text. initShareDialog has to be called before the user picks a row, because the send
 * methods read those fields at click time. onCreate inflates the layout, finds the list, creates
 * the adapter, attaches the click listener and binds the adapter, in that order. A click maps the
 * row position to a Constants share code, starts either an explicit ACTION_SEND to a fixed package
 * and activity or an SMS compose intent, and then dismisses the dialog.
 */
package com.cyroto.weizifu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.adapter.ShareListViewAdapter;
import com.cyroto.weizifu.misc.Constants;

public class ShareDialog extends Dialog {
	private Context mContext = null;
	private String mShareTitle;
	private String mShareDesc;
	private Bitmap mShareBitmap;
	private String mShareURL;
	private ListView mListView = null;
	private ShareListViewAdapter mAdapter = null;
	
	public ShareDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void initShareDialog(String title, String desc, Bitmap bitmap, String URL) {
		mShareTitle = title;
		mShareDesc = desc;
		mShareBitmap = bitmap;
		mShareURL = URL;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_layout);
		initView();
		initAdapters();
		initListeners();
		bindData();
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.share_listview_id);
	}
	
	private void initAdapters() {
		mAdapter = new ShareListViewAdapter(getContext());
	}
	
	private void initListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions are compared with the Constants share codes 0 to 4, so the adapter
				// must list its rows in that same order. Any other position does nothing and
				// leaves the dialog open.
				switch (position) {
					case Constants.kShareToWXFriends:
						shareToWXFriends();
						break;
					
					case Constants.kShareToWXCircle:
						shareToWXCircle();
						break;
					
					case Constants.kShareToQQFriends:
						shareToQQFriends();
						break;
					
					case Constants.kShareToWeiboFriends:
						shareToWeiboFriends();
						break;
					
					case Constants.kShareToSMS:
						shareToSMS();
						break;
					
					default:
						break;
				}
			}
		});
	}
	
	private void bindData() {
		mListView.setAdapter(mAdapter);
	}
	
	private void shareToWXFriends() {
		shareTo("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
	}
	
	private void shareToWXCircle() {
		shareTo("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
	}
	
	private void shareToQQFriends() {
		shareTo("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
	}
	
	private void shareToWeiboFriends() {
		shareTo("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
	}
	
	private void shareToSMS() {
		// smsto: with no number opens a compose screen where the user picks the recipient, and the
		// text travels in the sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", getShareText());
		getContext().startActivity(intent);
		dismiss();
	}
	
	// the text of every target: the title, the description and the URL, a line each
	private String getShareText() {
		return mShareTitle + "\n" + mShareDesc + "\n" + mShareURL;
	}
	
	/**
	 * The target is an explicit component. If that package or activity is not installed,
	 * startActivity throws ActivityNotFoundException into the click handler and dismiss is not
	 * reached.
	 */
	private void shareTo(String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setClassName(packageName, className);
		intent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, getShareText());
		getContext().startActivity(intent);
		dismiss();
	}
}

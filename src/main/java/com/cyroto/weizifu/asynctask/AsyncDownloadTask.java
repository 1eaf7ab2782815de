/*
 * Downloads the file at one URL into download.apk under the app's external storage path on a
 * worker thread and shows its progress in a custom notification with id 1. On success that
 * notification is replaced by a done notification whose tap opens the file as an Android package.
 * onPreExecute runs before doInBackground and creates the notification manager, the notification
 * and the title that every later step reads. doInBackground writes downLoadedBytes and totalSize,
 * and onProgressUpdate reads them on the main thread. On failure the partial file is deleted, a
 * toast is posted through the Handler, and the caller's CallBack does not fire.
 */
package com.cyroto.weizifu.asynctask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The String arguments given to execute are ignored because the URL comes from the constructor.
 * Progress is published as the running byte count, and the result is one of the two state codes
 * below.
 */
public class AsyncDownloadTask extends AsyncTask<String, Long, Integer> {
	/**
	 * onPostExecute tests only for STATE_INTERRUPT, so any other value counts as a finished
	 * download.
	 */
	private static final int STATE_SUCCESS = 0;
	private static final int STATE_INTERRUPT = -1;
	
	private CallBack mCallBack = null;
	private String mDownloadURL = "";
	private Context mContext = null;
	/**
	 * The Handler binds to the looper of the thread that constructs the task, so the task must be
	 * built on a thread that has one, normally the main thread. Runnables posted from
	 * doInBackground then run there.
	 */
	private Handler mHandler = new Handler();
	NotificationManager notificationManager;
	Notification mNotification;
	/**
	 * This is the Content-Length of the response, or -1 when the server sends none.
	 */
	private int totalSize;
	private long downLoadedBytes;
	/**
	 * Holds the time of the last notification refresh in milliseconds, or -1 before the first
	 * refresh.
	 */
	long timeSpace = -1;
	String notificationTitle = null;
	/**
	 * Holds the app name, set in onPreExecute. It titles both notifications and prefixes the
	 * toasts.
	 */
	String dowloadTitle = null;
	
	public AsyncDownloadTask(Context context, String downloadURL,
			CallBack dCallBack) {
		mCallBack = dCallBack;
		mContext = context;
		mDownloadURL = downloadURL;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		HttpURLConnection httpConnection = null;
		File tempFile = null;
		int state = STATE_SUCCESS;
		
		try {
			URL url = new URL(mDownloadURL);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", Constants.kUserAgent);
			
			// mkdir creates only the final directory, so the parent path must already exist.
			// Otherwise opening the output stream throws and the catch branch runs.
			File tmpAppPath = new File(Utils.getInstance().mAppExternalStoragePath);
			if (!tmpAppPath.exists()) {
				tmpAppPath.mkdir();
			}
			// The file name is fixed, so each download overwrites the last one. onPostExecute
			// rebuilds the same path for the install intent.
			tempFile = new File(Utils.getInstance().mAppExternalStoragePath + "download.apk");
			InputStream inputStream = httpConnection.getInputStream();
			OutputStream outputStream = new FileOutputStream(tempFile);
			
			totalSize = httpConnection.getContentLength();
			
			// Data is copied in 1 KB chunks and the running total is published after each one. A 2
			// MB file gives at least 2048 updates, which onProgressUpdate throttles to one per
			// second.
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) != -1) {
				downLoadedBytes += bufferLength;
				outputStream.write(buffer, 0, bufferLength);
				publishProgress(downLoadedBytes);
				try {
					// A 5 ms pause after every chunk limits throughput to about 200 KB/s (1024
					// bytes per 5 ms), however fast the link is.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			outputStream.flush();
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
			// Notification and toast calls are posted to the Handler because this block runs on
			// the worker thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notificationManager.cancel(1);
					Toast.makeText(mContext, dowloadTitle + mContext.getString(R.string.download_failed_str), Toast.LENGTH_LONG)
							.show();
				}
			});
			
			e.printStackTrace();
			state = STATE_INTERRUPT;
		}
		
		// The connection is disconnected on both paths, since the catch does not rethrow.
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
		return state;
	}
	
	@Override
	protected void onProgressUpdate(Long... values) {
		// Refresh the notification at most once per second
		// This runs on the main thread already: a posted update could land after onPostExecute and
		// cover the done notification.
		if (timeSpace == -1 || (System.currentTimeMillis() - timeSpace >= 1000)) {
			// Without a content length (-1) the bar is indeterminate and the percentage is left as it is.
			mNotification.contentView.setProgressBar(R.id.rc_progress_bar, totalSize, (int) downLoadedBytes, totalSize < 0);
			// The percentage needs a positive length. For example, 512000 of 1024000 bytes shows
			// 50%, and because the multiplication is done in long, downLoadedBytes * 100 does not
			// overflow.
			if (totalSize > 0) {
				mNotification.contentView.setTextViewText(R.id.rc_progress_text, (downLoadedBytes * 100 / totalSize) + "%");
			}
			notificationManager.notify(1, mNotification);
			timeSpace = System.currentTimeMillis();
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Only a success result reaches this body, so a failed download neither notifies nor calls
		// back.
		if (result != STATE_INTERRUPT) {
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = 16777216;
			// The tap opens the downloaded file with the package-archive MIME type so that the
			// system installer can handle it.
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(new File(Utils.getInstance().mAppExternalStoragePath + "download.apk")), Constants.kAppMimeType);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, installIntent, 0);
			notification
					.setLatestEventInfo(mContext, dowloadTitle, mContext.getResources().getString(R.string.download_finish_prompt_str), pendingIntent);
			// It reuses id 1, so it replaces the progress notification instead of adding a second
			// one.
			notificationManager.notify(1, notification);
			// mCallBack must be non-null here; it runs only after the done notification has been
			// posted.
			mCallBack.callback();
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		// This runs on the calling thread before the background work and sets the fields that
		// doInBackground's failure path and onProgressUpdate use.
		dowloadTitle = mContext.getResources().getString(R.string.app_name);
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(android.R.drawable.stat_sys_download_done, notificationTitle, System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_upgrade);
		mNotification.contentView.setTextViewText(R.id.rc_title, dowloadTitle);
		mNotification.contentView.setTextViewText(R.id.rc_progress_text, "0%");
		mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
		notificationManager.notify(1, mNotification);
		Toast.makeText(mContext, dowloadTitle + mContext.getString(R.string.download_in_progress_str), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * It is notified once, after a successful download.
	 */
	public static interface CallBack {
		public abstract void callback();
	}
}

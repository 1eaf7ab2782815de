/*
 * Runs a single request on a background thread and delivers the parsed result on the UI thread.
 * doInBackground uses only the first HttpParams. It calls doGet or doPost, then passes the body to
 * HttpParser along with the action id. onPostExecute gives the callback the numeric result code,
 * the action id and the action param.
 */
package com.cyroto.weizifu.net;

import android.content.Context;
import android.os.AsyncTask;

import com.cyroto.weizifu.parser.HttpParser;

public class HttpTask extends AsyncTask<HttpParams, Integer, Object> {
	private HttpCallbackInterface mCallBackInterface;
	private String[] strResult;
	private HttpParams mNetParams;

	public static interface HttpCallbackInterface {
		public void callBack(int requestCode, int actionId, String actionParam,
				Object object);
	}

	private HttpParser mParse;

	public HttpTask(Context context, HttpCallbackInterface callBackInterface) {
		mCallBackInterface = callBackInterface;
		HttpRequest.setContext(context);
		mParse = new HttpParser();
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(HttpParams... params) {
		mNetParams = params[0];

		// The comparison is case-sensitive, and any value other than "get" goes to doPost; a null
		// submit value throws.
		if (mNetParams.getSubmit().equals("get")) {
			strResult = HttpRequest.doGet(params[0]);
		} else {
			strResult = HttpRequest.doPost(params[0]);
		}
		return mParse.parseData(params[0].getActionId(), strResult[1]);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		// strResult and mNetParams are assigned in doInBackground, which AsyncTask finishes before
		// running this method.
		mCallBackInterface.callBack(Integer.valueOf(strResult[0]),
				mNetParams.getActionId(), mNetParams.getActionParam(), result);
		super.onPostExecute(result);
	}
}

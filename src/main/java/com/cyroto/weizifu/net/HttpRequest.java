/*
 * Sends HTTP requests and reports each outcome as a two-element string array. Element 0 holds one
 * of the NET_REQUEST_CODE_* values as decimal text, and element 1 holds the response body, or ""
 * on failure. The public post(HttpParams) checks its input, then uses a multipart upload when form
 * files are present and a URL-encoded form POST otherwise; doGet puts the parameters in the query
 * string. The multipart paths write the body by hand over HttpURLConnection with a fixed boundary,
 * while the form and GET paths create a new Apache HttpClient for each call. Only status 200
 * counts as success, and exceptions raised while the request runs are caught and turned into error
 * codes.
 */
package com.cyroto.weizifu.net;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Http服务类
 * 完成Http数据请求及返回
 */
public class HttpRequest {
	private static final String Tag = "AppWorks_HttpService";
	/** 连接超时 */
	private static final int mConnectTimeOut = 10000;
	/**
	 * Result codes written into element 0 of each returned array; callers turn them back into
	 * numbers with Integer.valueOf, as HttpTask does.
	 */
	public static final int NET_REQUEST_CODE_ERROR_OTHER = 1;
	public static final int NET_REQUEST_CODE_ERROR_CONNECTTIMEOUT = 2;
	public static final int NET_REQUEST_CODE_ERROR_REQUESTSCODE = 3;
	public static final int NET_REQUEST_CODE_ERROR_URL = 4;
	public static final int NET_REQUEST_CODE_ERROR_PARAM = 5;
	public static final int NET_REQUEST_CODE_OK = 0;
	private static Context mContext;

	/**
	 * The context is held in a static field, so each call replaces the one stored before; HttpTask
	 * calls this from its constructor.
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Sends the map as multipart text parts with no files. A null URL returns ERROR_URL without
	 * opening a connection.
	 */
	private static String[] post(String actionUrl, Map<String, String> params) {

		String[] strResult = new String[2];
		// strResult[0]为请求返回码
		// strResult[1]请求返回的回应内容

		if (actionUrl == null) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_URL);
			strResult[1] = "";
		} else {
			Log.d(Tag, "actionUrl = " + actionUrl);
			try {

				// Each part starts with "--*****" plus CRLF, and the body ends with "--*****--"
				// plus CRLF. For example, {a=1} is sent as "--*****", CRLF, the header line with
				// name="a", two CRLFs, "1", CRLF, then "--*****--" and CRLF.
				String BOUNDARY = "*****"; // 数据分隔线
				String MULTIPART_FORM_DATA = "multipart/form-data";
				String end = "\r\n";
				String twoHyphens = "--";

				URL uri = new URL(actionUrl);
				HttpURLConnection conn = (HttpURLConnection) uri
						.openConnection();
				// Only the connect timeout is set, at 10000 ms; reading the response has no
				// timeout here.
				conn.setConnectTimeout(mConnectTimeOut); // 连接超时
				conn.setDoInput(true);// 允许输入
				conn.setDoOutput(true);// 允许输出
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
						+ "; boundary=" + BOUNDARY);

				// 首先组拼文本类型的参数
				StringBuilder sb = new StringBuilder();
				// With a null map the body holds only the closing boundary.
				if (params != null) {
					for (Entry<String, String> entry : params.entrySet()) {
						sb.append(twoHyphens);
						sb.append(BOUNDARY);
						sb.append(end);
						sb.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + end + end);
						sb.append(entry.getValue());
						sb.append(end);
					}
				}

				DataOutputStream outStream = new DataOutputStream(conn
						.getOutputStream());
				// getBytes() with no argument encodes with the platform default charset, not the
				// UTF-8 named in the header.
				outStream.write(sb.toString().getBytes());
				// 数据结束标志
				// 定义最后数据分隔线，即--加上BOUNDARY再加上--。
				byte[] end_data = (twoHyphens + BOUNDARY + twoHyphens + end)
						.getBytes();
				outStream.write(end_data);
				outStream.flush();

				// 得到响应码
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream b = new ByteArrayOutputStream();

					// The body's bytes are decoded as UTF-8 once all are read.
					for (;;) {
						// Reads one byte at a time until read() returns -1 at end of stream.
						int ch = is.read();
						if (ch == -1) {
							break;
						}
						b.write(ch);
					}

					// 关闭DataOutputStream
					outStream.close();
					conn.disconnect();

					strResult[0] = String.valueOf(NET_REQUEST_CODE_OK);
					strResult[1] = b.toString("UTF-8");
					Log.d(Tag, "requestResultData = " + strResult[1]);

				} else {
					// For a non-200 status the code is only logged and the response body is not
					// read.
					Log.d(Tag, "\ufffd\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u754c\ufffd\ufffd\u951f\u754c\ufffd\ufffd\u951f\u754c\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7requestcode \ufffd\ufffd\ufffd\u951f\ufffd " + responseCode);
					strResult[0] = String
							.valueOf(NET_REQUEST_CODE_ERROR_REQUESTSCODE);
					strResult[1] = "";
				}
			} catch (ConnectTimeoutException e) {
				Log.d(Tag, "\ufffd\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u754c\ufffd\ufffd\u951f\u754c\ufffd\ufffd\u951f\u754c\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
				strResult[0] = String
						.valueOf(NET_REQUEST_CODE_ERROR_CONNECTTIMEOUT);
				strResult[1] = "";

			} catch (Exception e) {
				Log.d(Tag, "\ufffd\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\u754c\ufffd\ufffd\u951f\u754c\ufffd\ufffd\u951f\u754c\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\u7035\ufffd\u951f\u754c\ufffd\ufffd\u951f\ufffd");
				strResult[0] = String
						.valueOf(NET_REQUEST_CODE_ERROR_CONNECTTIMEOUT);
				strResult[1] = "";
			}
		}

		return strResult;
	}

	/**
	 * 网络请求通用入口
	 * 
	 * @param netParams 请求参数
	 * @return 请求返回码和回应内容
	 */
	public static String[] post(HttpParams netParams) {

		// A null parameter object, a null URL or an empty URL returns ERROR_PARAM without any
		// network access.
		String[] strResult = new String[2];
		if (null == netParams || null == netParams.getActionUrl()
				|| netParams.getActionUrl().equals("")) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_PARAM);
			strResult[1] = "";
		} else {
			Log.d(Tag, "actionUrl = " + netParams.getActionUrl());
			HttpFormFile[] formFiles = netParams.getFormFiles();

			// For example, one form file routes to doPostForUploadFile, while a null or empty
			// files array routes to doPost.
			if (null != formFiles && formFiles.length > 0) {
				strResult = doPostForUploadFile(netParams); // 包含文件的post提交用doPostForUploadFile方式提交
			} else {
				strResult = doPost(netParams);
			}
		}
		return strResult;
	}

	/**
	 * 以post方式处理网络请求
	 * 
	 * @param netParams 请求参数
	 * @return 请求返回码和回应内容
	 */
	public static String[] doPost(HttpParams netParams) {
		// netParams is dereferenced before the try block, so it must not be null here.
		String[] strResult = new String[2];
		String actionUrl = netParams.getActionUrl();
		Map<String, String> paramsMap = netParams.getParam();
		Log.d(Tag, "doPost  actionUrl = " + actionUrl);

		// strResult[0]为请求返回码
		// strResult[1]请求返回的回应内容

		// 创建HttpPost对象。
		HttpPost httpRequest = new HttpPost(actionUrl);
		// 如果传递参数个数比较多的话可以对传递的参数进行封装
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null parameter map leaves the list empty, which sends an empty form body.
		if (null != netParams.getParam()) {
			for (Entry<String, String> entry : paramsMap.entrySet()) {
				// UrlEncodedFormEntity encodes keys and values once, so "a b" becomes "a+b" on
				// the wire.
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		try {
			// 设置字符集
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			// 设置参数实体
			httpRequest.setEntity(httpentity);
			// 获取HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
			// 获取HTTP响应
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 判断请求响应状态码，状态码为200才算是成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils.toString decodes with the charset the response declares and falls
				// back to ISO-8859-1 when none is given.
				strResult[0] = String.valueOf(NET_REQUEST_CODE_OK);
				strResult[1] = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult[0] = String
						.valueOf(NET_REQUEST_CODE_ERROR_REQUESTSCODE);
				strResult[1] = "";
			}
			// Shutdown releases the client's connections; it runs only when execute and reading
			// the body finish without an exception.
			httpclient.getConnectionManager().shutdown();

		} catch (ConnectTimeoutException e) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_CONNECTTIMEOUT);
			strResult[1] = "";
		} catch (Exception e) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_OTHER);
			strResult[1] = "";
		}
		return strResult;
	}

	/**
	 * get方式发送请求
	 * @param netParams 请求参数
	 * @return 请求返回码和回应内容
	 */
	public static String[] doGet(HttpParams netParams) {

		// The map is read before the try block, so a null map throws to the caller instead of
		// returning an error code.
		String[] strResult = new String[2];
		String actionUrl = netParams.getActionUrl();
		Map<String, String> paramsMap = netParams.getParam();
		if (paramsMap.size() > 0) {
			actionUrl += "?";
			for (Entry<String, String> entry : paramsMap.entrySet()) {
				if (null != entry.getValue()) {
					// The one-argument URLEncoder.encode uses the platform default charset.
					actionUrl += entry.getKey() + "="
							+ URLEncoder.encode(entry.getValue()) + "&";
				}
			}

			// If every value is null, no "&" was added and the URL keeps a bare trailing "?".
			if (actionUrl.endsWith("&")) {
				actionUrl = actionUrl.substring(0, actionUrl.lastIndexOf("&"));
			}
		}

		Log.d(Tag, "doGet  actionUrl = " + actionUrl);
		HttpGet httpRequest = new HttpGet(actionUrl);
		try {
			// 获取HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
			// 获取HTTP响应
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 判断请求响应状态码，状态码为200才算是成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult[0] = String.valueOf(NET_REQUEST_CODE_OK);
				strResult[1] = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult[0] = String
						.valueOf(NET_REQUEST_CODE_ERROR_REQUESTSCODE);
				strResult[1] = "";
			}
			httpclient.getConnectionManager().shutdown();
		} catch (ConnectTimeoutException e) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_CONNECTTIMEOUT);
			strResult[1] = "";
		} catch (Exception e) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_OTHER);
			strResult[1] = "";
		}

		return strResult;
	}

	/**
	 * post方式上传文件
	 * @param netParams 请求参数，包含要上传的文件
	 * @return 请求返回码和回应内容
	 */
	private static String[] doPostForUploadFile(HttpParams netParams) {
		// Text fields are written first, then one part per file, then the closing boundary, all in
		// one request body.
		String[] strResult = new String[2];
		String actionUrl = netParams.getActionUrl();
		Map<String, String> paramsMap = netParams.getParam();
		HttpFormFile[] formFiles = netParams.getFormFiles();

		try {
			String BOUNDARY = "*****"; // 数据分隔线
			String MULTIPART_FORM_DATA = "multipart/form-data";
			String end = "\r\n";
			String twoHyphens = "--";
			Log.d(Tag, "doPostForUploadFile  actionUrl = " + actionUrl);
			URL uri = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(mConnectTimeOut); // 连接超时
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ "; boundary=" + BOUNDARY);

			// 首先组拼文本类型的参数
			StringBuilder formsb = new StringBuilder();
			if (paramsMap != null) {
				for (Entry<String, String> entry : paramsMap.entrySet()) {
					formsb.append(twoHyphens);
					formsb.append(BOUNDARY);
					formsb.append(end);
					formsb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + end + end);
					formsb.append(entry.getValue());
					formsb.append(end);
				}
			}

			DataOutputStream outStream = new DataOutputStream(conn
					.getOutputStream());
			outStream.write(formsb.toString().getBytes());

			// 发送文件数据

			if (formFiles != null && formFiles.length > 0) {
				// Each file part has a Content-Disposition line carrying the field name and file
				// name, then a Content-Type line, a blank line, the raw bytes and a CRLF that ends
				// the part.
				for (HttpFormFile formFile : formFiles) {
					StringBuilder split = new StringBuilder();
					split.append(twoHyphens);
					split.append(BOUNDARY);
					split.append(end);
					split.append("Content-Disposition: form-data;name=\""
							+ formFile.getParameterName() + "\";filename=\""
							+ formFile.getFilname() + "\"" + end);
					split.append("Content-Type: " + formFile.getContentType()
							+ end);
					split.append(end);
					outStream.write(split.toString().getBytes());
					// When a stream is present it is used instead of getData(). It is copied in
					// 1024-byte chunks and closed afterwards, so a HttpFormFile whose stream has
					// been sent cannot be sent again.
					if (formFile.getInStream() != null) {
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = formFile.getInStream().read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						formFile.getInStream().close();
					} else {
						// Without a stream, getData() must return a non-null array; otherwise the
						// exception is caught and ERROR_OTHER is returned.
						outStream.write(formFile.getData(), 0,
								formFile.getData().length);
					}
					outStream.write(end.getBytes());
				}
			}
			byte[] end_data = (twoHyphens + BOUNDARY + twoHyphens + end)
					.getBytes();
			outStream.write(end_data);
			outStream.flush();

			int responseCode = conn.getResponseCode();
			Log.d(Tag, "conn.getResponseCode()" + responseCode);
			// Both branches close the output stream and disconnect, but only the success branch
			// reads the body.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream sb = new ByteArrayOutputStream();

				for (;;) {
					int ch = is.read();
					if (ch == -1) {
						break;
					}
					sb.write(ch);
				}
				is.close();
				outStream.close();
				conn.disconnect();
				strResult[0] = String.valueOf(NET_REQUEST_CODE_OK);
				strResult[1] = sb.toString("UTF-8");
			} else {
				outStream.close();
				conn.disconnect();
				strResult[0] = String
						.valueOf(NET_REQUEST_CODE_ERROR_REQUESTSCODE);
				strResult[1] = "";
			}

		} catch (ConnectTimeoutException e) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_CONNECTTIMEOUT);
			strResult[1] = "";
		} catch (Exception e) {
			strResult[0] = String.valueOf(NET_REQUEST_CODE_ERROR_OTHER);
			strResult[1] = "";
		}
		return strResult;
	}

	/**
	 * 读取响应中的Cookie并记录到日志
	 * 
	 * @param response 响应
	 */
	private static void saveCookie(HttpResponse response) {
		// Keeps only the name=value part of each Set-Cookie header, before the first ';', and
		// joins them with ';' for the log. For example, "sid=abc; Path=/" and "u=1; HttpOnly" give
		// "sid=abc;u=1;".
		if (null != response) {
			Header[] header = response.getHeaders("Set-Cookie");
			if (null != header) {
				String cookies = "";
				for (int i = 0; i < header.length; i++) {
					header[i].getValue();
					String[] cookievalues = header[i].getValue().split(";");
					cookies += cookievalues[0] + ";";
				}
				Log.d(Tag, "cookies = " + cookies);
			}
		}
	}
}

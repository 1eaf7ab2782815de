/*
 * Gathers app-wide constants: preference file and key names, third-party app keys, a request
 * header and a MIME type, service base URLs and endpoint paths, share codes, page sizes and list
 * type ids. The base URLs are read once when the class is initialized, and every URL built from
 * them is concatenated at the same moment. Setting the system properties later therefore changes
 * none of them.
 */
package com.cyroto.weizifu.misc;

public class Constants {
	/**
	 * Unlike the other values, this one is not final and can be reassigned at runtime.
	 */
	public static int kSplashShowTime = 500;
	public static final String CACHE_PREFERENCE_FILE = "appsys.local.dbfile";
	public static final String USER_ID_KEY = "uid";
	public static final String USER_EXTERNAL_UID_KEY = "u_external_uid";
	public static final String USER_EXTERNAL_TOKEN_KEY = "u_external_token";
	public static final String USER_ICONURL_KEY = "uiconurl";
	public static final String USER_NICKNAME_KEY = "unickname";
	public static final String USER_FROM_KEY = "ufrom";
	public static final String USER_LAST_GUAGUADAY = "u_last_guagua_day";
	public static final String USER_LAST_GUAGUAWIN = "u_last_guagua_win";
	public static final String SCOPE = "";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_ID";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * AsyncDownloadTask sends this as the User-Agent header of its download request.
	 */
	public static final String kUserAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
	/**
	 * The install intent uses this type so that the downloaded file opens as an Android package.
	 */
	public static final String kAppMimeType = "application/vnd.android.package-archive";
	public static final int kLoginTypeSina = 1;
	public static final int kLoginTypeQQ = 2;
	public static final int kUpgradeType = 1;
	
	/**
	 * Service addresses: each base comes from a Java system property (weizifu.backend, weibo.api,
	 * qq.api) whose default is the service's own address.
	 **/
	public static final String kCyrotoBaseURL = System.getProperty("weizifu.backend", "http://203.0.113.1/");
	public static final String kWeiboAPIBaseURL = System.getProperty("weibo.api", "https://api.weibo.com/");
	public static final String kQQAPIBaseURL = System.getProperty("qq.api", "https://graph.qq.com/");

	/**
	 * Both page URLs are fixed at class load from kCyrotoBaseURL, which must end in a slash for
	 * the join to produce a valid path.
	 */
	public static final String kAboutUSURL = kCyrotoBaseURL + "html/wzf_aboutus.html";
	public static final String kAgreementURL = kCyrotoBaseURL + "html/wzf_agreement.html";
	
	/**
	 * ShareDialog switches on these values as list row positions, so the share adapter must list
	 * its targets in this order, 0 to 4.
	 */
	public static final int kShareToWXFriends = 0;
	public static final int kShareToWXCircle = 1;
	public static final int kShareToQQFriends = 2;
	public static final int kShareToWeiboFriends = 3;
	public static final int kShareToSMS = 4;
	
	/**
	 * Backend API
	 **/
	public static final String kCyrotoAPI = kCyrotoBaseURL + "hc/api/";
	/**
	 * These paths carry no base. Those ending in ? expect query parameters to follow, the update
	 * path already carries its device parameter, and the banner path ends without a ?.
	 */
	public static final String kCyrotoRequestGuaguaAPI = "wzf_draw_prize/draw_prize?";
	public static final String kCyrotoRequestConfirmAwardAPI = "wzf_draw_prize/confirm_awards?";
	public static final String kCyrotoRequestUpdateUserAPI = "wzf_user/set_user_info?";
	public static final String kCyrotoRequestUserRegAPI = "wzf_user/register?";
	public static final String kCyrotoRequestUpdateAPI = "wzf_app/get_latest_version?device=android";
	public static final String kCyrotoRequestBannerAPI = "wzf_banner/get_banner";
	public static final String kCyrotoRequestPictureListAPI = "wzf_lists/list_shots?";
	public static final String kCyrotoRequestVideoListAPI = "wzf_lists/list_videos?";
	
	/**
	 * Third-Party API
	 **/
	public static final String kQQGetUserInfoAPI = kQQAPIBaseURL + "user/get_user_info?";
	/**
	 * Both are full URLs built from the third-party bases and end in ? so that query parameters
	 * can be appended directly.
	 */
	public static final String kWeiboGetUserInfoAPI = kWeiboAPIBaseURL + "2/users/show.json?";
	
	/**
	 * Global Config
	 **/
	public static final int kLoadPicturesPerRequest = 20;
	public static final int kLoadVideosPerRequest = 10;
	
	/**
	 * Picture List Type
	 **/
	public static final int kGIDJuzhao = 1; //Stills
	public static final int kGIDHaibao = 2; //Poster
	public static final int kGIDBizhi = 3; //Wallpaper
	public static final int kGIDJuji = 4; //Episodes
	public static final int kGIDXuanchuanpian = 5; //Promotional clips
	public static final int kGIDHuaxu = 6; //Behind the scenes
	public static final int kGIDDatoutie = 7; //Photo stickers
}

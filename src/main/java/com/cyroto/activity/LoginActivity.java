/*
 * Login screen that signs the user in through Weibo or QQ and then registers that identity with
 * the app's own server. A tap on either option reads a stored token and, depending on its expiry,
 * either starts the SDK's authorization flow or goes straight to requestSnsLoginUserData. The
 * authorization result comes back through onActivityResult and the two listener classes.
 * requestSnsLoginUserData shows a progress dialog and fetches the provider profile;
 * registerSinaUser or registerQQUser checks it, and registerUser sends provider, token, nickname
 * and icon to the server, saves the returned user info and closes the screen on status 0. SDK
 * handles, tokens and the single in-flight HttpTask all live on the Utils singleton, so each new
 * request cancels the one before it.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.weizifu.R;
import com.cyroto.weizifu.entity.QQUserInfoEntity;
import com.cyroto.weizifu.entity.UserRegisterEntity;
import com.cyroto.weizifu.entity.WeiboUserInfoEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.QQAccessTokenKeeper;
import com.cyroto.weizifu.misc.QQAuth2AccessToken;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.misc.WeiboAccessTokenKeeper;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    LinearLayout mLoginSina = null;
    LinearLayout mLoginQQ = null;
    
    private ImageView mReturnImageView = null;
    /**
     * Created in requestSnsLoginUserData; dismissed when a profile check fails or when the
     * register response arrives.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Set only when an SDK authorization flow is launched, so onActivityResult can forward the
     * result to the matching SDK.
     */
    private int mRequestFrom = 0;
    private TextView mAgreementTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        initViews();
        initListeners();
        initData();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause(){
        super.onPause();
        
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }
    
    private void initViews() {
        mLoginSina = (LinearLayout)findViewById(R.id.weibo_login_layout);
        mLoginQQ = (LinearLayout)findViewById(R.id.qq_login_layout);
        mReturnImageView = (ImageView)findViewById(R.id.return_btn_id);
        mAgreementTextView = (TextView)findViewById(R.id.login_protocol_id);
    }
    
    private void initListeners() {
        mLoginSina.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loginFromSina();
            }
        });
        
        mLoginQQ.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
               loginFromQQ();
            }
        });
        
        mReturnImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        // Opens the agreement page with the same url/title extras that PureWebviewActivity
        // receives from the home banner.
        mAgreementTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(LoginActivity.this, PureWebviewActivity.class);
    			Bundle b = new Bundle();
    			b.putString("url", Constants.kAgreementURL);
    			b.putString("title", LoginActivity.this.getResources().getString(R.string.agreement_str));
    			intent.putExtras(b);
    			startActivity(intent); 
            }
        });
    }
    
    /**
     * Creates the Weibo auth object and the Tencent instance each time this screen is created,
     * replacing whatever the singleton held.
     */
    private void initData() {
        Utils.getInstance().mWeiboAuth = new WeiboAuth(LoginActivity.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        
        Utils.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }
    
    /**
     * Expiry is compared as absolute milliseconds against the clock: a token expiring at 1000 when
     * now is 1500 gives -500, which counts as expired and triggers a new SSO authorization.
     */
    private void loginFromSina() {
        Oauth2AccessToken accessToken = WeiboAccessTokenKeeper.readAccessToken(LoginActivity.this);
        if (accessToken != null && (accessToken.getExpiresTime() - System.currentTimeMillis()) <= 0){  
            Utils.getInstance().mSsoHandler = new SsoHandler(LoginActivity.this, Utils.getInstance().mWeiboAuth);
            Utils.getInstance().mSsoHandler.authorize(new AuthListener());
            
            // Recorded after authorize starts, so the SSO result delivered to onActivityResult
            // goes to the Weibo handler.
            mRequestFrom = Constants.kLoginTypeSina;
        } else {
            Utils.getInstance().mWeiboAccessToken = accessToken;
            requestSnsLoginUserData(Constants.kLoginTypeSina);
        }
    }
    
    private void loginFromQQ() {
        QQAuth2AccessToken accessToken = QQAccessTokenKeeper.readAccessToken(LoginActivity.this);
        // Here getCurExpiresTime is read as the time remaining: 0 or less counts as expired and
        // starts a new QQ login.
        if (accessToken != null && accessToken.getCurExpiresTime() <= 0) {
            // Overrides the empty doComplete so that the profile fetch starts once QQAuthListener
            // has stored and saved the new token.
            IUiListener listener = new QQAuthListener(){
            	@Override
				protected void doComplete(JSONObject values) {
				   requestSnsLoginUserData(Constants.kLoginTypeQQ);
				} 
            };
            
            Utils.getInstance().mTencent.login(LoginActivity.this, "all", listener); 
            
            // Recorded so onActivityResult hands the QQ login result to the Tencent instance.
            mRequestFrom = Constants.kLoginTypeQQ;
        }else {
        	Utils.getInstance().mQQAccessToken = accessToken;
        	requestSnsLoginUserData(Constants.kLoginTypeQQ);
        }
    }
    

    /**
     * Shows a progress dialog, then builds the provider's user-info URL from the token held on the
     * singleton and starts an HttpTask whose callback passes the parsed entity to the matching
     * register method. A request starts only when that provider's token is present.
     */
    public void requestSnsLoginUserData(int loginType) {
    	mProgressDialog = ProgressDialog.show(LoginActivity.this,
				getResources().getString(R.string.login_in_progress),
				getResources().getString(R.string.pls_wait_msg));
    	
    	if (loginType == Constants.kLoginTypeSina) {
	    	if (Utils.getInstance().mWeiboAccessToken != null) {
		    	StringBuilder stb = new StringBuilder("");
        		stb.append(Constants.kWeiboGetUserInfoAPI);
        		stb.append("source=").append("YOUR_WEIBO_APP_KEY");
        		stb.append("&access_token=" + Utils.getInstance().mWeiboAccessToken.getToken());
        		stb.append("&uid=" + Utils.getInstance().mWeiboAccessToken.getUid().toString());
        		
                // Frees the shared task slot so that only this request is tracked from here on.
                if(Utils.getInstance().mHttpTask != null 
                		&& Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
                	Utils.getInstance().mHttpTask.cancel(true);
                	Utils.getInstance().mHttpTask = null;
                }
                
                HttpParams params = new HttpParams();
                params.setActionId(HttpActionID.REQUEST_WEIBO_USER_INFO_ACTION_ID);
                params.setActionUrl(stb.toString());

                Utils.getInstance().mHttpTask = new HttpTask(LoginActivity.this, new HttpTask.HttpCallbackInterface() {
        			
        			@Override
        			public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
        				// Only a non-null result for this action ID reaches registration; other
        				// results leave the dialog to the later steps.
        				if(actionId == HttpActionID.REQUEST_WEIBO_USER_INFO_ACTION_ID && netData != null) { 
        					registerSinaUser(netData, actionParam);
        				}
        			}
        		});
        		
        		Utils.getInstance().mHttpTask.execute(params);
        	}
    	}else if(loginType == Constants.kLoginTypeQQ) {
    		if (Utils.getInstance().mQQAccessToken != null) {
		    	StringBuilder stb = new StringBuilder("");
        		stb.append(Constants.kQQGetUserInfoAPI);
        		// Values are URL-encoded with the one-argument URLEncoder.encode, which uses the
        		// platform default charset; for example, a '+' in the token becomes %2B.
        		stb.append("access_token=" + URLEncoder.encode(Utils.getInstance().mQQAccessToken.getToken()));
        		stb.append("&oauth_consumer_key=" + URLEncoder.encode("YOUR_QQ_APP_ID"));
        		stb.append("&openid=" + URLEncoder.encode(Utils.getInstance().mQQAccessToken.getOpenid()));
                
                if(Utils.getInstance().mHttpTask != null 
                		&& Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
                	Utils.getInstance().mHttpTask.cancel(true);
                	Utils.getInstance().mHttpTask = null;
                }
                
                HttpParams params = new HttpParams();
                params.setActionId(HttpActionID.REQUEST_QQ_USER_INFO_ACTION_ID);
                params.setActionUrl(stb.toString());

                Utils.getInstance().mHttpTask = new HttpTask(LoginActivity.this, new HttpTask.HttpCallbackInterface() {
        			
        			@Override
        			public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
        				if(actionId == HttpActionID.REQUEST_QQ_USER_INFO_ACTION_ID && netData != null) { 
        					registerQQUser(netData, actionParam);
        				}
        			}
        		});
        		
        		Utils.getInstance().mHttpTask.execute(params);
        	}
    	}
    }
    
    /**
     * Fails the login (dismisses the dialog and shows a toast) when the token is gone or the
     * profile has no screen name; otherwise it registers under the provider key "sina", which
     * registerUser's callback matches later.
     */
    private void registerSinaUser(Object netData, String actionParam) {
    	WeiboUserInfoEntity entity = (WeiboUserInfoEntity)netData;
    	if (Utils.getInstance().mWeiboAccessToken == null || entity.mUserScreenName == null) {
    		mProgressDialog.dismiss();
    		Toast.makeText(LoginActivity.this, R.string.login_failed_text, Toast.LENGTH_LONG).show();
    	}else {
    		registerUser("sina", Utils.getInstance().mWeiboAccessToken.getToken(), entity.mUserScreenName, entity.mProfileImageUrl);   		
    	}
    }
    
    /**
     * Same check as for Weibo, using the QQ token and username, and registers under the provider
     * key "qq".
     */
    private void registerQQUser(Object netData, String actionParam) {
    	QQUserInfoEntity entity = (QQUserInfoEntity)netData;
    	if (Utils.getInstance().mQQAccessToken == null || entity.mUsername == null) {
    		mProgressDialog.dismiss();
    		Toast.makeText(LoginActivity.this, R.string.login_failed_text, Toast.LENGTH_LONG).show();
    	}else {
    		registerUser("qq", Utils.getInstance().mQQAccessToken.getToken(), entity.mUsername, entity.mUserIconURL);  		
    	}
    }
    
    /**
     * Sends provider, token, nickname and icon to the register endpoint. Nickname and icon URL are
     * URL-encoded because they may hold spaces or non-ASCII characters; a space, for example,
     * becomes '+'.
     */
    private void registerUser(String from, String token, String userName, String userIcon) {
    	StringBuilder stb = new StringBuilder("");
		stb.append(Constants.kCyrotoAPI).append("wzf_user/register?");
		stb.append("from=").append(from + "&key=" + token);
		stb.append("&nickname=" + URLEncoder.encode(userName));
		stb.append("&iconURL=" + URLEncoder.encode(userIcon));
		
		if (Utils.getInstance().mHttpTask != null 
				&& Utils.getInstance().mHttpTask.getStatus() == AsyncTask.Status.RUNNING) {
			Utils.getInstance().mHttpTask.cancel(true);
			Utils.getInstance().mHttpTask = null;
		}
		
		HttpParams params = new HttpParams();
		params.setActionId(HttpActionID.REQUEST_REGISTER_USER_ACTION_ID);
		params.setActionUrl(stb.toString());
		
		Utils.getInstance().mHttpTask = new HttpTask(LoginActivity.this, new HttpTask.HttpCallbackInterface() {
			
			@Override
			public void callBack(int resultCode, int actionId, String actionParam, Object netData) {
				if(actionId == HttpActionID.REQUEST_REGISTER_USER_ACTION_ID && netData != null) { 
					// The dialog exists whenever this path was reached through
					// requestSnsLoginUserData; the null check guards any other caller.
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					
					UserRegisterEntity entity = (UserRegisterEntity)netData;
					
					
					// The provider is read from the server's mUserFrom and not from the from
					// argument. The matching SDK's uid or openid and token are saved next to the
					// server UID and nickname.
					if("sina".equalsIgnoreCase(entity.mUserFrom)) {
						Utils.getInstance().saveUserInfo(entity.mUserFrom, entity.mUserNickname, entity.mUID, entity.mUserIcon, 
								Utils.getInstance().mWeiboAccessToken.getUid(), Utils.getInstance().mWeiboAccessToken.getToken());
					}else if("qq".equalsIgnoreCase(entity.mUserFrom)) {
						Utils.getInstance().saveUserInfo(entity.mUserFrom, entity.mUserNickname, entity.mUID, entity.mUserIcon,
								Utils.getInstance().mQQAccessToken.getOpenid(), Utils.getInstance().mQQAccessToken.getToken());
					}
					
					// Only status 0 closes the screen; any other status shows a failure toast and
					// leaves the user here to try again.
					switch(entity.mStatus) {
					       case 0:
					    	   Toast.makeText(LoginActivity.this, R.string.login_succ_text, Toast.LENGTH_LONG).show();
					    	   LoginActivity.this.finish();
					    	   break;
					       default:
					    	   Toast.makeText(LoginActivity.this, R.string.login_failed_text, Toast.LENGTH_LONG).show();
					    	   break;
					}
				}
			}
		});
		
		Utils.getInstance().mHttpTask.execute(params);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    	
    	switch(mRequestFrom) {
    		case Constants.kLoginTypeSina:
    			if(Utils.getInstance().mSsoHandler != null) {
    				Utils.getInstance().mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    			}
    			break;
    		case Constants.kLoginTypeQQ:
    			if(Utils.getInstance().mTencent !=null) {
    				Utils.getInstance().mTencent.onActivityResult(requestCode, resultCode, data);
    			}
    			break;
    	}
    }
    
    /**
     * Base listener for the QQ login flow. onComplete parses the response into a token on the
     * singleton and, only when the Tencent session is valid, saves it, shows a toast and calls
     * doComplete. doComplete is empty here and is overridden by the anonymous subclass in
     * loginFromQQ.
     */
    class QQAuthListener implements IUiListener {
		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "授权被取消 ",
					Toast.LENGTH_LONG).show();
		}

		protected void doComplete(JSONObject values) {
		  // 这里可以添加其他处理
		}
		
		@Override
		public void onError(UiError e) {
			Toast.makeText(LoginActivity.this,
					"授权错误: " + e.errorDetail,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {						
			// The parsed token goes onto the singleton even when the session check below fails;
			// only saving it and doComplete depend on that check.
			Utils.getInstance().mQQAccessToken = QQAuth2AccessToken.parseAccessToken((JSONObject)response);

			if (Utils.getInstance().mTencent != null && Utils.getInstance().mTencent.isSessionValid()) {
				QQAccessTokenKeeper.writeAccessToken(LoginActivity.this, Utils.getInstance().mQQAccessToken);
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();          
				doComplete((JSONObject)response);
			}
		}
	}

	/**
	 * Receives the Weibo SSO result. A valid token is stored on the singleton, saved and used to
	 * start the profile fetch; an invalid one produces a failure toast.
	 */
	class AuthListener implements WeiboAuthListener {
	
		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, 
					R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Bundle values) {
			Utils.getInstance().mWeiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (Utils.getInstance().mWeiboAccessToken.isSessionValid()) {
				WeiboAccessTokenKeeper.writeAccessToken(LoginActivity.this, Utils.getInstance().mWeiboAccessToken);
				requestSnsLoginUserData(Constants.kLoginTypeSina);
			} else {
				// TextUtils.isEmpty treats a missing code and an empty one alike, and either
				// leaves the plain failure text.
				String code = values.getString("code");
				String message = LoginActivity.this.getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\ncode: " + code;
				}
				
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, 
					"授权异常 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	
	}
}

/*
 * Copies the ret code, nickname and figureurl_qq_1 image URL from a flat QQ user-info reply into a
 * QQUserInfoEntity. Nothing is gated on ret: the name and icon are read whatever its value, and a
 * missing key leaves its field unchanged.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.QQUserInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUserInfoHandler {
	
	private static final String RET = "ret";
	private static final String NICKNAME = "nickname";
	private static final String FIGUREURL = "figureurl_qq_1";
	private QQUserInfoEntity mEntity = new QQUserInfoEntity();
	
	
	public QQUserInfoEntity getEntity(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject.has(RET) && !jsonObject.isNull(RET)) {
				mEntity.mRet = jsonObject.getInt(RET);
			}
			if (jsonObject.has(NICKNAME) && !jsonObject.isNull(NICKNAME)) {
				mEntity.mUsername = jsonObject.getString(NICKNAME);
			}
			if (jsonObject.has(FIGUREURL) && !jsonObject.isNull(FIGUREURL)) {
				mEntity.mUserIconURL = jsonObject.getString(FIGUREURL);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mEntity;
	}

}

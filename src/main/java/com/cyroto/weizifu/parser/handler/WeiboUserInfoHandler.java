/*
 * Copies screen_name and profile_image_url from a flat Weibo user-info reply into a
 * WeiboUserInfoEntity. No status or error field is read. A reply lacking both keys therefore
 * returns an unchanged entity, which callers cannot tell apart from a caught JSONException.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.WeiboUserInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserInfoHandler
{
    private static final String SCREEN_NAME = "screen_name";
    private static final String PROFILE_IMAGE_URL = "profile_image_url";
    private WeiboUserInfoEntity mEntity = new WeiboUserInfoEntity();

    public WeiboUserInfoEntity getEntity(String jsonData)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has(SCREEN_NAME) && !jsonObject.isNull(SCREEN_NAME))
            {
                mEntity.mUserScreenName = jsonObject.getString(SCREEN_NAME);
            }
            if (jsonObject.has(PROFILE_IMAGE_URL) && !jsonObject.isNull(PROFILE_IMAGE_URL))
            {
                mEntity.mProfileImageUrl = jsonObject.getString(PROFILE_IMAGE_URL);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mEntity;
    }
}

/*
 * Reads a user-update reply into an UpdateUserInfoEntity. The reply holds only a status code and
 * an optional error_msg. Absent or null keys keep earlier values, and a JSONException returns the
 * entity as far as it was filled.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.UpdateUserInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserHandler
{
    // status、errorMsg
    private static final String STATUS = "status";
    private static final String ERROR_MSG = "error_msg";

    private UpdateUserInfoEntity mEntity = new UpdateUserInfoEntity();

    public UpdateUserInfoEntity getEntity(String jsonData)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has(STATUS) && !jsonObject.isNull(STATUS))
            {
                mEntity.mStatus = jsonObject.getInt(STATUS);
            }
            if (jsonObject.has(ERROR_MSG) && !jsonObject.isNull(ERROR_MSG))
            {
                mEntity.mErrorMsg = jsonObject.getString(ERROR_MSG);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mEntity;
    }
}

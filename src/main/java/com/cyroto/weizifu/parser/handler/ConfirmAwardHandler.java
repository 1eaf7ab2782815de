/*
 * Reads a confirm-award reply into a ConfirmAwardEntity. The reply carries only a status code and
 * an optional error_msg, with no data block. Absent or null keys keep earlier values, and a
 * JSONException returns the entity with whatever was set before it.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.ConfirmAwardEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAwardHandler
{
    // status、errorMsg
    private static final String STATUS = "status";
    private static final String ERROR_MSG = "error_msg";

    private ConfirmAwardEntity mEntity = new ConfirmAwardEntity();

    public ConfirmAwardEntity getEntity(String jsonData)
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

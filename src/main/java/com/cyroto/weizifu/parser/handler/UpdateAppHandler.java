/*
 * Reads an app-update response into an UpdateAppEntity. status and error_msg come from the top
 * level. Only when status is 0 and data is a non-null object are the version string and url read
 * from inside it. Absent or null keys keep prior values, and a JSONException returns the entity as
 * far as it got.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.UpdateAppEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppHandler
{
    // status、errorMsg
    private static final String STATUS = "status";
    private static final String ERROR_MSG = "error_msg";
    
    private static final String DATA = "data";
        // version、url
        private static final String VERSION = "version";
        private static final String URL = "url";
    private UpdateAppEntity mEntity = new UpdateAppEntity();

    public UpdateAppEntity getEntity(String jsonData)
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

            // Callers must read mStatus: a status of, for example, 1 leaves mVersion and mURL at
            // their earlier values even if the reply contains a data object.
            if (0 == mEntity.mStatus)
            {
                if ((jsonObject.has(DATA)) && (!jsonObject.isNull(DATA)))
                {
                    JSONObject all_data = jsonObject.getJSONObject(DATA);
                    if (null != all_data)
                    {
                        if ((all_data.has(VERSION)) && (!all_data.isNull(VERSION)))
                        {
                            mEntity.mVersion = all_data.getString(VERSION);
                        }
                        if ((all_data.has(URL)) && (!all_data.isNull(URL)))
                        {
                            mEntity.mURL = all_data.getString(URL);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mEntity;
    }
}

/*
 * Reads the guagua response into a GuaguaEntity. The top-level status and error_msg are read
 * first; when status is 0, the nested data object supplies an iswin flag, a prize name, a numeric
 * prize id and two prize URLs. Absent or null keys keep the entity's existing values. A
 * JSONException returns the partly filled entity.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.GuaguaEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GuaguaHandler
{
    // status、errorMsg
    private static final String STATUS = "status";
    private static final String ERROR_MSG = "error_msg";
    
    private static final String DATA = "data";

        private static final String ISWIN = "iswin";
        private static final String PRIZE_NAME = "prize_name";
        private static final String PRIZE_ID = "prize_id";
        /**
         * The JSON keys end in _url while the constants and entity fields say PATH, so a rename on
         * either side must keep the string values prize_url and prize_thumb_url.
         */
        private static final String PRIZE_PATH = "prize_url";
        private static final String PRIZE_THUMB_PATH = "prize_thumb_url";
    private GuaguaEntity mEntity = new GuaguaEntity();

    public GuaguaEntity getEntity(String jsonData)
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

            if (0 == mEntity.mStatus)
            {
                if ((jsonObject.has(DATA)) && (!jsonObject.isNull(DATA)))
                {
                        
                    JSONObject all_data = jsonObject.getJSONObject(DATA);
                    if (null != all_data)
                    {
                        if ((all_data.has(ISWIN)) && (!all_data.isNull(ISWIN)))
                        {
                            // iswin is read with getInt, so it must be numeric. A JSON true or
                            // false here throws JSONException and leaves every later prize field
                            // unread.
                            mEntity.mIsWin= all_data.getInt(ISWIN);
                        }
                        if ((all_data.has(PRIZE_NAME)) && (!all_data.isNull(PRIZE_NAME)))
                        {
                            mEntity.mPrizeName = all_data.getString(PRIZE_NAME);
                        }
                        if ((all_data.has(PRIZE_ID)) && (!all_data.isNull(PRIZE_ID)))
                        {
                            // prize_id is numeric, unlike the string ids read by the list
                            // handlers. A non-numeric id throws, and the two URL fields after it
                            // stay unset.
                            mEntity.mPrizeID = all_data.getInt(PRIZE_ID);
                        }
                        if ((all_data.has(PRIZE_PATH)) && (!all_data.isNull(PRIZE_PATH)))
                        {
                            mEntity.mPrizePath = all_data.getString(PRIZE_PATH);
                        }
                        if ((all_data.has(PRIZE_THUMB_PATH)) && (!all_data.isNull(PRIZE_THUMB_PATH)))
                        {
                            mEntity.mPrizeThumbPath = all_data.getString(PRIZE_THUMB_PATH);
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

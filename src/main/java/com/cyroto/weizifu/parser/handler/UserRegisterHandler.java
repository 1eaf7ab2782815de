/*
 * Reads a user-registration reply into a UserRegisterEntity. The top-level status and error_msg
 * are copied first. When status is 0, the nested data object supplies the uid, nickname, icon URL,
 * a numeric utype and user_from. Missing or null keys leave fields unchanged, and a JSONException
 * returns what was filled up to that point.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.UserRegisterEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterHandler
{
    // status、errorMsg
    private static final String STATUS = "status";
    private static final String ERROR_MSG = "error_msg";
    
    private static final String DATA = "data";
        // uid、unickname、unickurl、utype、user_from
        private static final String UID = "uid";
        private static final String UNICKNAME = "unickname";
        /**
         * The icon URL arrives under the key unickurl and is stored in mUserIcon; the constant's
         * name and its key differ, so keep the string value when renaming.
         */
        private static final String UICONURL = "unickurl";
        private static final String UTYPE = "utype";
        private static final String UFROM= "user_from";
    private UserRegisterEntity mEntity = new UserRegisterEntity();

    public UserRegisterEntity getEntity(String jsonData)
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
                        if ((all_data.has(UID)) && (!all_data.isNull(UID)))
                        {
                            mEntity.mUID = all_data.getString(UID);
                        }
                        if ((all_data.has(UNICKNAME)) && (!all_data.isNull(UNICKNAME)))
                        {
                            mEntity.mUserNickname = all_data.getString(UNICKNAME);
                        }
                        if ((all_data.has(UICONURL)) && (!all_data.isNull(UICONURL)))
                        {
                            mEntity.mUserIcon = all_data.getString(UICONURL);
                        }
                        if ((all_data.has(UTYPE)) && (!all_data.isNull(UTYPE)))
                        {
                            // utype is the only numeric field in this block. A non-numeric value
                            // throws JSONException, and user_from, which is read after it, stays
                            // unset.
                            mEntity.mType = all_data.getInt(UTYPE);
                        }
                        if ((all_data.has(UFROM)) && (!all_data.isNull(UFROM)))
                        {
                            mEntity.mUserFrom = all_data.getString(UFROM);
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

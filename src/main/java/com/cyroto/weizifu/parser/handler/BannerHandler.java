/*
 * Reads a banner response into a BannerEntity. getEntity parses the JSON and copies the top-level
 * status and error_msg; only when the status is 0 does it read five string fields from the nested
 * data object. Every key is optional, and a missing or JSON-null key leaves that entity field
 * untouched. A JSONException stops parsing, and the entity is returned with whatever was filled
 * before the error.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.BannerEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerHandler
{
    // status、errorMsg
    private static final String STATUS = "status";
    private static final String ERROR_MSG = "error_msg";
    
    private static final String DATA = "data";
        private static final String BANNER_TITLE = "banner_title";
        private static final String BANNER_DESCRIPTION = "banner_description";
        private static final String BANNER_IMG_URL = "banner_img_url";
        private static final String BANNER_RESOURCE_TYPE = "banner_resource_type";
        private static final String BANNER_EXTRA_INFO = "banner_extra_info";
    /**
     * One entity per handler instance; getEntity fills and returns this same object, so a second
     * call on the same instance would overwrite fields rather than start from a blank entity.
     */
    private BannerEntity mEntity = new BannerEntity();

    public BannerEntity getEntity(String jsonData)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);
            // has plus isNull skips both an absent key and an explicit null. getInt throws
            // JSONException for a value it cannot read as a number, which ends parsing with
            // mStatus unchanged.
            if (jsonObject.has(STATUS) && !jsonObject.isNull(STATUS))
            {
                mEntity.mStatus = jsonObject.getInt(STATUS);
            }
            if (jsonObject.has(ERROR_MSG) && !jsonObject.isNull(ERROR_MSG))
            {
                mEntity.mErrorMsg = jsonObject.getString(ERROR_MSG);
            }

            // When status is absent, the entity's existing mStatus decides this test. A status of,
            // for example, 1 leaves all banner fields unset, while mErrorMsg may still hold the
            // server's text.
            if (0 == mEntity.mStatus)
            {
                if ((jsonObject.has(DATA)) && (!jsonObject.isNull(DATA)))
                {
                    // getJSONObject throws JSONException when data is an array or a plain value,
                    // so a data key of the wrong shape gives an entity with only status and error
                    // set.
                    JSONObject all_data = jsonObject.getJSONObject(DATA);
                    if (null != all_data)
                    {
                        if ((all_data.has(BANNER_TITLE)) && (!all_data.isNull(BANNER_TITLE)))
                        {
                            mEntity.mBannerTitle = all_data.getString(BANNER_TITLE);
                        }
                        if ((all_data.has(BANNER_DESCRIPTION)) && (!all_data.isNull(BANNER_DESCRIPTION)))
                        {
                            mEntity.mBannerDescription = all_data.getString(BANNER_DESCRIPTION);
                        }
                        if ((all_data.has(BANNER_IMG_URL)) && (!all_data.isNull(BANNER_IMG_URL)))
                        {
                            mEntity.mBannerImgURL = all_data.getString(BANNER_IMG_URL);
                        }
                        if ((all_data.has(BANNER_RESOURCE_TYPE)) && (!all_data.isNull(BANNER_RESOURCE_TYPE)))
                        {
                            mEntity.mBannerResourceType = all_data.getString(BANNER_RESOURCE_TYPE);
                        }
                        if ((all_data.has(BANNER_EXTRA_INFO)) && (!all_data.isNull(BANNER_EXTRA_INFO)))
                        {
                            mEntity.mBannerExtraInfo = all_data.getString(BANNER_EXTRA_INFO);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The caller gets the entity even after a parse failure, so a status of 0 alone does not
        // prove the data block was read.
        return mEntity;
    }
}

/*
 * Turns a picture list response into a PictureListEntity, adding one PictureItemEntity per element
 * of the top-level data array. Status and error_msg come from the top level, and only a status of
 * 0 leads into the loop. The loop copies five optional string fields from each element and appends
 * the item. JSONException is caught and the partial entity returned, but a non-object array
 * element raises ClassCastException, which leaves this method.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.PictureListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureListHandler
{
    public static final String STATUS = "status";
    public static final String ERROR_MSG = "error_msg";
    public static final String DATA = "data";
    
    public static final String SHOTS_ID = "shots_id";
    public static final String SHOTS_TS = "shots_ts";
    public static final String SHOTS_PIC_URL = "shots_pic_url";
    public static final String SHOTS_NAME = "shots_name";
    public static final String SHOTS_SMALL_THUMB_PIC_URL = "shots_small_pic_url";
    
    /**
     * Items accumulate in this entity's list, which is why the caller builds a new handler for
     * every response.
     */
    private PictureListEntity mPictureListEntity = new PictureListEntity();

    public PictureListEntity getEntity(String jsonData)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has(STATUS) && !jsonObject.isNull(STATUS))
            {
                mPictureListEntity.mStatus = jsonObject.getInt(STATUS);
            }
            if (jsonObject.has(ERROR_MSG) && !jsonObject.isNull(ERROR_MSG))
            {
                mPictureListEntity.mErrorMsg = jsonObject.getString(ERROR_MSG);
            }
            
            if (0 == mPictureListEntity.mStatus)
            {
                // There is no has(DATA) check here: a missing or null data key makes getJSONArray
                // throw JSONException. So a status of 0 with no data returns status and error but
                // adds no items.
                JSONArray all_data = jsonObject.getJSONArray(DATA);
                if (null != all_data && all_data.length() > 0)
                {
                    for (int i = 0; i < all_data.length(); i++)
                    {
                        PictureListEntity.PictureItemEntity item = new PictureListEntity.PictureItemEntity();
                        // The cast assumes each element is a JSON object. A bare string or number
                        // throws ClassCastException, which is not caught here, so HttpParser
                        // discards the whole result and returns null.
                        JSONObject contentItemObject = (JSONObject) all_data.get(i);
                        if ((contentItemObject.has(SHOTS_ID)) && (!contentItemObject.isNull(SHOTS_ID)))
                        {
                            item.mPictureID = contentItemObject.getString(SHOTS_ID);
                        }
                        if ((contentItemObject.has(SHOTS_TS)) && (!contentItemObject.isNull(SHOTS_TS)))
                        {
                            item.mPictureTS = contentItemObject.getString(SHOTS_TS);
                        }
                        if ((contentItemObject.has(SHOTS_PIC_URL)) && (!contentItemObject.isNull(SHOTS_PIC_URL)))
                        {
                            item.mPictureURL = contentItemObject.getString(SHOTS_PIC_URL);
                        }
                        if ((contentItemObject.has(SHOTS_NAME)) && (!contentItemObject.isNull(SHOTS_NAME)))
                        {
                            item.mPictureTitle = contentItemObject.getString(SHOTS_NAME);
                        }
                        if ((contentItemObject.has(SHOTS_SMALL_THUMB_PIC_URL)) && (!contentItemObject.isNull(SHOTS_SMALL_THUMB_PIC_URL)))
                        {
                            item.mPictureThumbURL = contentItemObject.getString(SHOTS_SMALL_THUMB_PIC_URL);
                        }
                        // Items are appended even when every key was missing, so an element {}
                        // still adds an item with all fields at their defaults. List order follows
                        // array order.
                        mPictureListEntity.mPictureItems.add(item);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mPictureListEntity;
    }
}

/*
 * Builds a VideoListEntity from a video list response, adding one VideoItemEntity per element of
 * the top-level data array. Status and error_msg are read first, and only a status of 0 enters the
 * loop. The loop copies five optional string fields from each element. JSONException is caught and
 * the partly built entity returned, while a non-object array element raises ClassCastException out
 * of this method.
 */
package com.cyroto.weizifu.parser.handler;

import com.cyroto.weizifu.entity.VideoListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListHandler
{
    public static final String STATUS = "status";
    public static final String ERROR_MSG = "error_msg";
    public static final String DATA = "data";
    
    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_TS = "video_ts";
    public static final String VIDEO_SMALL_PIC_URL = "video_small_pic_url";
    public static final String VIDEO_NAME = "video_name";
    public static final String VIDEO_EXTERNAL_URL = "video_external_url";
    
    /**
     * Items accumulate in this entity's list, so each response needs a new handler, as HttpParser
     * provides.
     */
    private VideoListEntity mVideoListEntity = new VideoListEntity();

    public VideoListEntity getEntity(String jsonData)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has(STATUS) && !jsonObject.isNull(STATUS))
            {
                mVideoListEntity.mStatus = jsonObject.getInt(STATUS);
            }
            if (jsonObject.has(ERROR_MSG) && !jsonObject.isNull(ERROR_MSG))
            {
                mVideoListEntity.mErrorMsg = jsonObject.getString(ERROR_MSG);
            }
            if (0 == mVideoListEntity.mStatus)
            {
                // data is required when status is 0: with no has check, an absent or null data key
                // throws JSONException here, and the entity comes back with status set but no
                // items added.
                JSONArray all_data = jsonObject.getJSONArray(DATA);
                if (null != all_data && all_data.length() > 0)
                {
                    for (int i = 0; i < all_data.length(); i++)
                    {
                        VideoListEntity.VideoItemEntity item = new VideoListEntity.VideoItemEntity();
                        // A non-object element fails this cast with ClassCastException. That is
                        // not a JSONException, so it leaves getEntity and HttpParser returns null
                        // for the whole response.
                        JSONObject contentItemObject = (JSONObject) all_data.get(i);
                        if ((contentItemObject.has(VIDEO_ID)) && (!contentItemObject.isNull(VIDEO_ID)))
                        {
                            item.mVideoID = contentItemObject.getString(VIDEO_ID);
                        }
                        if ((contentItemObject.has(VIDEO_TS)) && (!contentItemObject.isNull(VIDEO_TS)))
                        {
                            item.mVideoTS = contentItemObject.getString(VIDEO_TS);
                        }
                        if ((contentItemObject.has(VIDEO_SMALL_PIC_URL)) && (!contentItemObject.isNull(VIDEO_SMALL_PIC_URL)))
                        {
                            // The key video_small_pic_url feeds mVideoThumbURL; keep this pairing
                            // if either the key or the field is renamed.
                            item.mVideoThumbURL = contentItemObject.getString(VIDEO_SMALL_PIC_URL);
                        }
                        if ((contentItemObject.has(VIDEO_NAME)) && (!contentItemObject.isNull(VIDEO_NAME)))
                        {
                            item.mVideoTitle = contentItemObject.getString(VIDEO_NAME);
                        }
                        if ((contentItemObject.has(VIDEO_EXTERNAL_URL)) && (!contentItemObject.isNull(VIDEO_EXTERNAL_URL)))
                        {
                            item.mVideoExternalURL = contentItemObject.getString(VIDEO_EXTERNAL_URL);
                        }
                        // Appends in array order. A data array of three objects gives three items,
                        // including any element whose keys were all absent.
                        mVideoListEntity.mVideoItems.add(item);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mVideoListEntity;
    }
}

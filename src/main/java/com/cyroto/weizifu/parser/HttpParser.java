/*
 * Turns a raw response body into a typed entity by picking one of ten handler classes from the
 * request type id. parseData switches on the HttpActionID constant, builds a new handler for that
 * single call and passes it the whole JSON string; the handler's returned entity becomes the
 * result. Each case wraps the call in its own try/catch. Any exception that escapes a handler,
 * including a runtime one such as a ClassCastException from a list handler, is printed and leaves
 * the result null. No state is kept between calls.
 */
package com.cyroto.weizifu.parser;

import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.parser.handler.BannerHandler;
import com.cyroto.weizifu.parser.handler.ConfirmAwardHandler;
import com.cyroto.weizifu.parser.handler.GuaguaHandler;
import com.cyroto.weizifu.parser.handler.PictureListHandler;
import com.cyroto.weizifu.parser.handler.QQUserInfoHandler;
import com.cyroto.weizifu.parser.handler.UpdateAppHandler;
import com.cyroto.weizifu.parser.handler.UpdateUserHandler;
import com.cyroto.weizifu.parser.handler.UserRegisterHandler;
import com.cyroto.weizifu.parser.handler.VideoListHandler;
import com.cyroto.weizifu.parser.handler.WeiboUserInfoHandler;

/**
 * Has no fields, so one instance can be shared and called any number of times.
 */
public class HttpParser
{
    /**
     * Returns null when type matches none of the HttpActionID cases. It also returns null when a
     * handler throws anything other than the JSONException it catches itself. Callers must check
     * for null before casting.
     */
    public Object parseData(int type, String data)
    {
        // Holds the only result; nothing but a handler call that completes normally assigns it.
        Object o = null;
        // Case labels must be compile-time int constants, so every HttpActionID value used here
        // has to be a constant and all ten must differ, or the switch will not compile.
        switch (type)
        {
            // picture list
            case HttpActionID.REQUEST_PICTURE_LIST_ACTION_ID:
            {
                try
                {
                    // A fresh handler per call matters: each handler keeps its entity in a field
                    // and the list handlers append to it, so a reused instance would mix results
                    // from several responses.
                    o = new PictureListHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    // Catching Exception rather than JSONException also absorbs runtime errors
                    // thrown out of the handler; in that case the assignment never ran and o stays
                    // null.
                    e.printStackTrace();
                }
                break;
            }
            // video list
            case HttpActionID.REQUEST_VIDEO_LIST_ACTION_ID:
            {
                try
                {
                    o = new VideoListHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // weibo user info
            case HttpActionID.REQUEST_WEIBO_USER_INFO_ACTION_ID:
            {
                try
                {
                    o = new WeiboUserInfoHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // user register
            case HttpActionID.REQUEST_REGISTER_USER_ACTION_ID:
            {
                try
                {
                    o = new UserRegisterHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // guagua
            case HttpActionID.REQUEST_GUAGUALE_ACTION_ID:
            {
                try
                {
                    o = new GuaguaHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // app update
            case HttpActionID.REQUEST_APP_UPDATE_ACTION_ID:
            {
                try
                {
                    o = new UpdateAppHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // banner
            case HttpActionID.REQUEST_APP_BANNER_ACTION_ID:
            {
                try
                {
                    o = new BannerHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // QQ user info
            case HttpActionID.REQUEST_QQ_USER_INFO_ACTION_ID:
            {
                try
                {
                    o = new QQUserInfoHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // user info update
            case HttpActionID.REQUEST_UPDATE_USER_ACTION_ID:
            {
               try
               {
                   o = new UpdateUserHandler().getEntity(data);
               }
               catch (Exception e)
               {
                   e.printStackTrace();
               }
                break;
            }
            // confirm award
            case HttpActionID.REQUEST_CONFIRM_AWARD_ACTION_ID:
            {
                try
                {
                    o = new ConfirmAwardHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
        // An entity whose status is non-zero still comes back non-null here, so callers must read
        // its status field to tell a server error from success.
        return o;
    }
}

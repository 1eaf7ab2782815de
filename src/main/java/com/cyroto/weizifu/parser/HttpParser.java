package com.cyroto.weizifu.parser;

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
 * Routes a raw response body to the handler for its request type and returns the filled entity.
 * The caller must cast it to the type that handler returns.
 */
public class HttpParser
{
    /**
     * Returns null when type matches none of the cases 100 to 109. It also returns null when a
     * handler throws anything other than the JSONException it catches itself. Callers must check
     * for null before casting.
     */
    public Object parseData(int type, String data)
    {
        Object o = null;
        // Every case follows the same pattern. Keep each break, or the next case's handler runs
        // and overwrites o.
        switch (type)
        {
            // picture list
            case 100:
            {
                try
                {
                    // A fresh handler is built on every call because each handler fills an entity
                    // held in a field. Reusing one would carry values, or list items, over from an
                    // earlier response.
                    o = new PictureListHandler().getEntity(data);
                }
                catch (Exception e)
                {
                    // Reached only by exceptions other than JSONException, such as a
                    // ClassCastException for a list element that is not an object. o stays null
                    // and the partly filled entity is dropped.
                    e.printStackTrace();
                }
                break;
            }
            // video list
            case 101:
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
            case 102:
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
            case 103:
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
            case 104:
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
            case 105:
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
            case 106:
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
            case 107:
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
            case 108:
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
            case 109:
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
        return o;
    }
}

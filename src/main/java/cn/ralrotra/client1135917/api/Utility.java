/*
 * Builds the image and utility-service URLs and fetches their results. ImageShow-style URLs pass
 * the image host explicitly to URLParam.APIURL, which returns any non-empty argument unchanged.
 * That means they never use the configured ApiURL, while the imagedown, Notify, Update and
 * NetCallBack URLs do. Bitmap methods hand off to WebIF.ImageShow, and the JSON methods wrap the
 * WebIF.GetJSONObject result in a Model type. Caller-supplied values are appended without
 * encoding.
 */
package cn.ralrotra.client1135917.api;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralrotra.client1135917.json.JSONException;
import cn.ralrotra.client1135917.json.JSONObject;

import java.net.URLDecoder;

public class Utility {
    public static Bitmap ImageShow(Context cntx,String url, int width)throws Exception{
        // url is appended raw, so callers must encode it themselves or its "&" and "?" characters
        // will split the query.
        String URL = URLParam.APIURL(cntx, "http://apiimg.appvendor.example") + "/utility/ImageShow.ashx?LimitWidth="+width+"&U="+url;
        URL += URLParam.Param(cntx);
        return WebIF.ImageShow(cntx, URL);
    }
    public static Bitmap GetImage(Context cntx,String ImagePath,String Extent) throws Exception{
        // No shared parameters are appended to imagedown requests, unlike the ImageShow ones.
        String URL = URLParam.APIURL(cntx, "") + "/utility/imagedown.ashx?p="+ImagePath+"&e="+Extent;
        return WebIF.ImageShow(cntx, URL);
    }

    public static String GetImageShowURL(Context cntx,String ImagePath, String Extent){
        String URL = URLParam.APIURL(cntx, "") + "/utility/imagedown.ashx?p="+ImagePath+"&e="+Extent;
        return URL;
    }
    public static String GetImageShowURL(Context cntx,String url, int width){
        String URL = URLParam.APIURL(cntx, "http://apiimg.appvendor.example") + "/utility/ImageShow.ashx?LimitWidth="+width+"&U="+url;
        URL += URLParam.Param(cntx);
        return URL;

    }

    /* URLs already on the image host are returned decoded instead of going through ImageShow. */
    public static String GetImageShowURL(Context cntx,String url, int width, int height)
    {
        // If the URL contains the image-host text, it is only URL-decoded (default charset) and
        // returned. Otherwise it is wrapped in an ImageShow request limited to both width and
        // height.
        if(url.indexOf("img.appvendor.example")<0)
        {
            String URL = URLParam.APIURL(cntx, "http://apiimg.appvendor.example") + "/utility/ImageShow.ashx?LimitWidth="+width+"&LimitHeight="+height+"&U="+url;
            URL += URLParam.Param(cntx);
            return URL;
        }
        else if(url.indexOf("img.appvendor.example")>=0)
                return URLDecoder.decode(url);
        return "";
    }
    public static Bitmap ImageShow(Context cntx,String url)throws Exception{
        // ShowOrg=1 is sent in place of a width limit.
        String URL = URLParam.APIURL(cntx, "http://apiimg.appvendor.example") + "/utility/ImageShow.ashx?ShowOrg=1&U="+url;
        URL += URLParam.Param(cntx);
        return WebIF.ImageShow(cntx, URL);
    }
    public static Model.NotifyInfo Notify(Context cntx,String LastID) throws Exception{
        String URL = URLParam.APIURL(cntx, "") + "/utility/Notify." + URLParam.APIExt;
        URL += "?LastID="+LastID;
        // LastID is passed as given. Only one notice per page is requested.
        URL += "&PageSize=1";
        URL += URLParam.Param(cntx);
        // Notify and Update pass true as the fourth WebIF flag, while the passport-style calls
        // pass false.
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, true,true);
        Model.NotifyInfo model = new Model.NotifyInfo(JsonData);
        return model;
    }
    public static Model.UpdateInfo Update(Context cntx) throws Exception{
        // With no arguments of its own, this URL ends in "?" so that Param's leading "&" follows
        // it, as in "Update.json?&ability=...".
        String URL = URLParam.APIURL(cntx, "") + "/utility/Update." + URLParam.APIExt + "?";
        URL += URLParam.Param(cntx);
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, true,true);
        Model.UpdateInfo model = new Model.UpdateInfo(JsonData);
        return model;
    }

    public static Model.NetCallBackInfo NetCallBack(Context cntx,String u,int lx) throws JSONException, Exception{
        String URL = URLParam.APIURL(cntx, "") + "/utility/NetCallBack." + URLParam.APIExt;
        // u is appended unencoded, and lx is sent as ShowDes.
        URL += "?U="+u;
        URL += "&ShowDes="+lx;
        URL += URLParam.Param(cntx);
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, false,true);
        Model.NetCallBackInfo model = new Model.NetCallBackInfo(JsonData);
        return model;
    }

}

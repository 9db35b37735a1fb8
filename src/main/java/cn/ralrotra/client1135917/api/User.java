/*
 * Wraps the passport endpoints: login, registration, automatic registration, password change and
 * name change. Each method builds a GET URL from the base address, the endpoint path, its own
 * arguments and the shared URLParam.Param tail. It fetches JSON through WebIF.GetJSONObject with
 * the same flag values every time and wraps the result in a Model type. Nothing is cached, and
 * exceptions from building the URL, fetching or parsing reach the caller.
 */
package cn.ralrotra.client1135917.api;

import android.content.Context;

import cn.ralrotra.client1135917.R;
import cn.ralrotra.client1135917.json.JSONObject;

import java.net.URLEncoder;

/**
 * Provides user related APIs, for example:
 * 1.UserLogin
 * 2.UserReg
 * 3.UserNameEdit
 * 4.UserPswEdit
 */
public class User {
    public static Model.LoginStatusInfo login(Context cntx,String UserName, String Password) throws Exception {
        String URL = URLParam.APIURL(cntx, "") + "/passport/UserLogin." + URLParam.APIExt;
        // The one-argument URLEncoder.encode uses the platform default charset. A null argument
        // throws before any request is made.
        URL += "?u="+URLEncoder.encode(UserName);
        URL += "&p="+URLEncoder.encode(Password);
        URL += URLParam.Param(cntx);
        // Every passport call passes the same WebIF flags, so a change here should usually be
        // mirrored in the other methods.
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, false,true);
        Model.LoginStatusInfo model = new Model.LoginStatusInfo(JsonData);
        return model;
    }

    /**
     * @param UserName		必填，用户名
     * @param Password		必填，密码
     * @param Phone			选填，手机
     * @param Email			选填，邮箱
     */
    public static Model.LoginStatusInfo register(Context cntx,String UserName,String Password,String Phone,String Email) throws Exception{
        String URL = URLParam.APIURL(cntx, "") + "/passport/UserReg." + URLParam.APIExt;
        URL += "?UserName="+URLEncoder.encode(UserName);
        URL += "&PassWord="+URLEncoder.encode(Password);
        URL += URLParam.Param(cntx);
        if(Phone!=null && !Phone.equals(""))
            URL += "&UserPhone="+URLEncoder.encode(Phone);
        if(Email!=null && !Email.equals(""))
            URL += "&UserEmail="+URLEncoder.encode(Email);
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, false,true);
        Model.LoginStatusInfo model = new Model.LoginStatusInfo(JsonData);
        return model;
    }

    /*
     *  APP自动注册
     */
    public static Model.AutoRegStatusInfo UserAutoReg(Context cntx) throws Exception{
        String URL = URLParam.APIURL(cntx, "") + "/passport/UserRegAuto." + URLParam.APIExt;
        // Unlike the other arguments, DevName is not URL-encoded, so the resource must already be
        // safe to use in a query string.
        URL += "?DevName=" + cntx.getString(R.string.DevName);
        URL += URLParam.Param(cntx);
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, false,true);
        Model.AutoRegStatusInfo model = new Model.AutoRegStatusInfo(JsonData);
        return model;
    }

    /**
     * 修改用户密码
     * @param OldPassword	原密码
     * @param NewPassword	新密码
     */
    public static Model.APIStatus UserPswEdit(Context cntx,String OldPassword,String NewPassword) throws Exception{
        String URL = URLParam.APIURL(cntx, "") + "/passport/UserPswEdit." + URLParam.APIExt;
        URL += "?OldPassWord="+URLEncoder.encode(OldPassword);
        URL += "&NewPassWord="+URLEncoder.encode(NewPassword);
        URL += URLParam.Param(cntx);
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, false,true);
        // Only a status is returned here. The name change below returns LoginStatusInfo instead.
        Model.APIStatus model = new Model.APIStatus(JsonData);
        return model;
    }

    /**
     * 修改用户昵称
     * @param Password		用户密码
     * @param NewName		新用户名
     */
    public static Model.LoginStatusInfo UserNameEdit(Context cntx,String Password,String NewName) throws Exception{
        String URL = URLParam.APIURL(cntx, "") + "/passport/UserNameEdit." + URLParam.APIExt;
        URL += "?PassWord="+URLEncoder.encode(Password);
        URL += "&NewUserName="+URLEncoder.encode(NewName);
        URL += URLParam.Param(cntx);
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, false,true);
        // The new name and the password travel in the same request, and the reply is parsed as a
        // full login status.
        Model.LoginStatusInfo model = new Model.LoginStatusInfo(JsonData);
        return model;
    }
}

/*
 * Builds the NewCheck URL from the API base, the caller's LastID and the shared query parameters,
 * then fetches it and wraps the JSON reply in Model.NewCheck.
 */
package cn.ralrotra.client1135917.api;

import android.content.Context;

import cn.ralrotra.client1135917.json.JSONObject;

public class Content {
    public static Model.NewCheck NewCheck(Context cntx, String LastID) throws Exception {
        String URL = URLParam.APIURL(cntx, "") + "/content/NewCheck." + URLParam.APIExt;
        URL += "?LastID=" + LastID;
        URL += URLParam.Param(cntx);
        // Network and JSON parse failures are not caught here; they reach the caller as
        // exceptions.
        JSONObject JsonData = WebIF.GetJSONObject(cntx, URL, 0, true, true);
        return new Model.NewCheck(JsonData);
    }
}

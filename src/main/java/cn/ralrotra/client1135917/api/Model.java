/*
 * Each reply class takes the whole reply object and reads its own fields with opt getters. A
 * missing key therefore gives a default instead of an exception: false, an empty string or 0.
 * Status and ReturnCode are read from the same object through APIStatus. ZIDInfo, MItem and
 * ActionItem are plain Serializable holders that are passed to the tab host as intent extras.
 */
package cn.ralrotra.client1135917.api;

import cn.ralrotra.client1135917.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The API's replies and the tab host's items. A reply is one flat JSON object: "Status" and
 * "ReturnCode" beside the fields of its class, under the same names.
 */
public class Model {
    /**
     * A reply with no Status key reads as false, so callers treat it as a failure; ReturnCode then
     * reads as an empty string.
     */
    public static class APIStatus {
        public boolean Status;
        public String ReturnCode;
        public APIStatus(JSONObject json) {
            Status = json.optBoolean("Status");
            ReturnCode = json.optString("ReturnCode");
        }
    }

    public static class LoginStatusInfo {
        public APIStatus Status;
        public String LoginStr;
        public LoginStatusInfo(JSONObject json) {
            Status = new APIStatus(json);
            LoginStr = json.optString("LoginStr");
        }
    }

    /**
     * On success this carries the generated name and password along with the login string, so the
     * account can be logged into again later.
     */
    public static class AutoRegStatusInfo {
        public APIStatus Status;
        public String LoginStr;
        public String UserName;
        public String PassWord;
        public AutoRegStatusInfo(JSONObject json) {
            Status = new APIStatus(json);
            LoginStr = json.optString("LoginStr");
            UserName = json.optString("UserName");
            PassWord = json.optString("PassWord");
        }
    }

    public static class NotifyInfo {
        public APIStatus Status;
        public String LastID;
        public String Content;
        public NotifyInfo(JSONObject json) {
            Status = new APIStatus(json);
            LastID = json.optString("LastID");
            Content = json.optString("Content");
        }
    }

    public static class UpdateInfo {
        public APIStatus Status;
        public String Version;
        public String URL;
        public UpdateInfo(JSONObject json) {
            Status = new APIStatus(json);
            Version = json.optString("Version");
            URL = json.optString("URL");
        }
    }

    public static class NetCallBackInfo {
        public APIStatus Status;
        public NetCallBackInfo(JSONObject json) {
            Status = new APIStatus(json);
        }
    }

    /**
     * NewLastID is kept as text, as the server sent it, while Tuisong holds the same id as a long.
     */
    public static class NewCheck {
        public APIStatus Status;
        public String NewLastID;
        public int NewCount;
        public String NewContent;
        public int ZhuiType;
        public int ZhuiID;
        public NewCheck(JSONObject json) {
            Status = new APIStatus(json);
            NewLastID = json.optString("NewLastID");
            // optInt gives 0 when NewCount is missing or not numeric, the same as a reply with
            // nothing new.
            NewCount = json.optInt("NewCount");
            NewContent = json.optString("NewContent");
            ZhuiType = json.optInt("ZhuiType");
            ZhuiID = json.optInt("ZhuiID");
        }
    }

    /** What a new-content notification carries to AlarmAlert. */
    public static class Tuisong {
        /**
         * Has no JSON constructor and its fields are set one by one; the ints default to 0 and
         * NewContent to null.
         */
        public int SCID;
        public int SoftID;
        public long NewLastID;
        public String NewContent;
        public int ZhuiType;
        public int ZhuiID;
    }

    /**
     * Serializable so it can travel as the zidinfo intent extra; ArrayList and ActionItem are both
     * serializable, so the whole list goes with it.
     */
    public static class ZIDInfo implements Serializable {
        public String ZName = "";
        public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
    }

    /**
     * Passed to the tab host as the mitem extra, with its ActionItems becoming one tab each.
     */
    public static class MItem implements Serializable {
        public String Title = "";
        public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
    }

    /**
     * The string fields start empty, so an item built without them never holds null. ActionID 1
     * selects the change-user-name screen in ActionHandle, and DefaultAction marks the tab that is
     * embedded first.
     */
    public static class ActionItem implements Serializable {
        public int ActionID;
        public String ActionName = "";
        public String IMG = "";
        public String URL = "";
        public boolean DefaultAction;
    }
}

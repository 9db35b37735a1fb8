/*
 * Builds the shared pieces of every API request: the base server address and a query-string tail
 * of app, device and login parameters. Param reads most values from string resources, loads the
 * stored login string once into a static field, and adds device identifiers through GetIMSIIMEI.
 * As a side effect, GetIMSIIMEI also sets WebIF.proxyip from the current network type. Every piece
 * Param adds starts with "&", so callers must put their own "?" and first argument before it.
 */
package cn.ralrotra.client1135917.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import cn.ralrotra.client1135917.R;

import java.util.ArrayList;

public final class URLParam {
    /**
     * Empty means "not loaded yet". Param keeps rereading preferences while this stays empty.
     */
    public static String LoginStr="";
    public static String APIExt = "json";
    /**
     * Never set in this class. While it is null, Param sends the literal text "null".
     */
    public static String LatLon;
    public static ArrayList<Model.ZIDInfo> ZIDInfos=null;
    public static int GZIP=1;
    /**
     * A non-empty argument is returned unchanged, which lets callers force another host. An empty
     * one falls back to the ApiURL resource, and then to the built-in default if that resource is
     * empty too.
     */
    public static String APIURL(Context cntx,String APIURL) {
        if(APIURL.equals("")){
            APIURL = cntx.getString(R.string.ApiURL);
            if(APIURL.equals("")) APIURL = "http://api.appvendor.example";
        }
        return APIURL;
    }

    public static String Param(Context cntx){
        String SoftID		= cntx.getString(R.string.SoftID);
        String CorpID		= cntx.getString(R.string.CorpID);
        String BZID			= cntx.getString(R.string.BZID);
        String MID			= cntx.getString(R.string.MID);
        String softversion	= cntx.getString(R.string.softversion);
        String UID          = cntx.getString(R.string.UID);
        String SCID			= cntx.getString(R.string.SCID);
        String PlusStr      = cntx.getString(R.string.PlusStr);
        String softbuild    = cntx.getString(R.string.softbuild);
        String HL    		= cntx.getString(R.string.HL);
        String UrlParam = "";
        // If the stored "loginstr" value is itself empty, nothing is cached, and the next call
        // reads preferences again.
        if (LoginStr.equals("")){
            SharedPreferences loginfo = cntx.getSharedPreferences("login",Context.MODE_PRIVATE);
            LoginStr = loginfo.getString("loginstr", "");

        }
        UrlParam+="&ability=11111111111";
        UrlParam+="&gzip="+ GZIP;
        UrlParam+="&Version=2.1";
        UrlParam+="&SoftVersion="+softversion;
        UrlParam+="&MID="+MID;
        UrlParam+="&UID="+UID;
        UrlParam+="&SoftBuild="+softbuild;
        UrlParam+="&SoftID="+SoftID;
        UrlParam+="&EncryptUserInfo="+LoginStr;
        // No "&" is inserted between PlusStr and the identifiers, so the resource must supply its
        // own separators.
        UrlParam+=PlusStr+GetIMSIIMEI(cntx);
        UrlParam+="&CType=1,2,3,10,101,1101,1102,1108,1109";
        UrlParam+="&HL="+HL;
        UrlParam+="&LatLon="+LatLon;
        // Only one of the three IDs is ever sent, checked in this priority order. If all are
        // empty, none is sent.
        if(!CorpID.equals("")){
            UrlParam+="&corpid="+CorpID;
        }else if(!BZID.equals("")){
            UrlParam+="&BZID="+BZID;
        }else if(!SCID.equals("")){
            UrlParam+="&SCID="+SCID;
        }

        return UrlParam;
    }

    /*
     * 获取用户IMSI和IMEI
     */

    public static String GetIMSIIMEI(Context cntx){
        String Param="";
        TelephonyManager telephoneManager;
        try {
            // 手机的IMSI和IMEI
            telephoneManager = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei  = telephoneManager.getDeviceId();
            String imsi = telephoneManager.getSubscriberId();
            // Each identifier is added only when the service returns it non-null.
            if(imsi!=null)
                Param += "&imsi="+imsi;
            if(imei!=null)
                Param += "&imei="+imei;
        } catch (Exception e) {
            // Any failure here, such as a permission denial, returns no identifiers and skips the
            // proxy step below.
            return "";
        }
        try {
            int networktype=telephoneManager.getNetworkType();
            // UMTS, GPRS and EDGE share one proxy address, and every other network type gets the
            // second. If this lookup fails, proxyip keeps its previous value.
            if(networktype==TelephonyManager.NETWORK_TYPE_UMTS){
                WebIF.proxyip="10.0.0.172";
            }else if(networktype==TelephonyManager.NETWORK_TYPE_GPRS ){
                WebIF.proxyip="10.0.0.172";
            }else if(networktype==TelephonyManager.NETWORK_TYPE_EDGE ){
                WebIF.proxyip="10.0.0.172";
            }else{
                WebIF.proxyip="10.0.0.200";
            }
        } catch (Exception e) {
        }
        return Param;
    }
}

/*
 * Handles the repeating alarm broadcast set up by CheckNewService and, when allowed, asks the
 * server for new content and posts a notification. onReceive filters in order: background
 * notifications must be enabled, the intent must carry this app's AppID, the network must pass
 * CheckIsNetworkConnect, and the current hour must lie in the configured window. The server check
 * then runs on a new thread. It keeps the last content ID in preferences and sends it with the
 * next check. Tapping the notification opens AlarmAlert with the content details in a bundle.
 */
package cn.ralrotra.client1135917;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.ralrotra.client1135917.api.Content;
import cn.ralrotra.client1135917.api.LogPrint;
import cn.ralrotra.client1135917.api.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckAlarmReceiver extends BroadcastReceiver
{
    /**
     * A fixed ID, so each new notification replaces the one still shown rather than stacking.
     */
    static final int NOTIFY_ID = 1;
    NotificationManager mNotificationManager;
    /**
     * Running total of new items reported across checks, shared process-wide through the static
     * field.
     */
    public static int ShowCount=0;
   
    /**
     * Kept so CheckIsNetworkConnect, which takes no argument, can reach system services.
     */
    Context _context;
    @Override
    public void onReceive(Context context, Intent intent) {
    	_context=context;
    	LogPrint.d("CheckNewService","CheckAlarmReceiver:onReceive");
    	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	SharedPreferences settings = context.getSharedPreferences("cn.ralrotra.client1135917_preferences", Context.MODE_PRIVATE);
    	// When the user never set the option, the default comes from the BackgroundNotification
    	// resource and is true only when it is "1".
    	if(settings.getBoolean("bgnotification",context.getString(R.string.BackgroundNotification).equals("1")))
    	{
    		try
    		{
    			//检查是否是本App的广播
	    		String appid=intent.getExtras().getString("AppID"); 
	    		if(appid==null)
	    		{
	    			LogPrint.d("CheckNewService","CheckAlarmReceiver:Extras:AppID:null");
	    			return;
	    		}
	    		else if(appid!=null&&!appid.equals("cn.ralrotra.client1135917"))
	    		{
	    			LogPrint.d("CheckNewService","CheckAlarmReceiver:Extras:AppID:"+appid);
	    			return;
	    		}
    		}
    		catch(Exception e)
    		{
    			// An intent with no extras makes getExtras return null, and the resulting
    			// exception ends the broadcast here, just as a missing AppID does.
    			return;
    		}
    		
    		
	        // Preferences store the hours as strings; the defaults give a window from 7 to 20.
	        int starttime=Integer.parseInt(settings.getString("starttime","7"));
	        int endtime=Integer.parseInt(settings.getString("endtime","20"));
	        LogPrint.d("CheckNewService", "starttime:"+starttime+",endtime"+endtime);
	        SimpleDateFormat formatter = new SimpleDateFormat    ("HH");
	        Date curDate    =   new    Date(System.currentTimeMillis());
	        String str    =    formatter.format(curDate);
	        int curtime=Integer.parseInt(str);
	        
	        if(!CheckIsNetworkConnect())
	        {
	        	LogPrint.d("CheckNewService", "Network not connect");
	        }
	        else
	        {
		        // Both ends are inclusive hours on the 24-hour clock: with 7 and 20, 20:45 gives
		        // curtime 20 and passes, while 21:00 gives 21 and is skipped. A start later than
		        // the end, such as 22 and 6, matches no hour.
		        if(curtime>=starttime&&curtime<=endtime)
		        {
			        new Thread(){
			        	@Override
			        public void run(){
			        	try
			        	{
			        		LogPrint.d("CheckNewService", "Checking new content...");
					    	SharedPreferences settings = context.getSharedPreferences("cn.ralrotra.client1135917_preferences", Context.MODE_PRIVATE);
					    	boolean vibrate=settings.getBoolean("vibrate",false);
					    	// Stays "0" until a check returns a usable new ID.
					    	String lastid=settings.getString("lastID", "0");
				        		
					    	Model.NewCheck newcheck=Content.NewCheck(context,lastid);
				        		
				        	Model.Tuisong tuisong=new Model.Tuisong();
				        	tuisong.NewLastID=Long.parseLong(newcheck.NewLastID);
				        	tuisong.NewContent=newcheck.NewContent;
				        	tuisong.ZhuiType=newcheck.ZhuiType;
				        	tuisong.ZhuiID=newcheck.ZhuiID;
				        		
				        	LogPrint.d("CheckNewService", "OK,LastID:"+newcheck.NewLastID+",newCount:"+newcheck.NewCount);
				        	if(newcheck.Status.Status)
				        	{
				        		// An ID of "0" or empty is not stored, so the previous lastID
				        		// stays and is sent again on the next check.
				        		if(!newcheck.NewLastID.equals("0")&&!newcheck.NewLastID.equals(""))
				        		{
				        			lastid=newcheck.NewLastID;
				        			SharedPreferences.Editor edit = settings.edit();
				        			edit.putString("lastID", lastid);
				     		  			edit.commit();
				        		}
				        			
				        		int newCount=newcheck.NewCount;
				        		LogPrint.d("CheckNewService", "OK,LastID:"+lastid+",newCount:"+newCount);
				        		// A successful check with zero new items can still update lastID,
				        		// but it posts nothing.
				        		if(newCount!=0)
				        		{
				        			CheckAlarmReceiver.ShowCount=CheckAlarmReceiver.ShowCount+newCount;
				        			
					        		String tickerText = context.getString(R.string.app_name);
					        		long when = System.currentTimeMillis();
					        		String contentTitle =context.getString(R.string.new_)+ context.getString(R.string.app_name)+context.getString(R.string.message);
					        		String contentText = newcheck.NewContent;
					        		
					        		Intent myIntent =new Intent(context, AlarmAlert.class);
					        		Bundle bundle =new Bundle();  
					    			bundle.putInt("SCID", tuisong.SCID); //获取请求的内容所属的站点id
					    			bundle.putInt("SoftID", tuisong.SoftID); //应用ＩＤ
					    			bundle.putLong("NewLastID", tuisong.NewLastID); //最新内容ＩＤ
					    			bundle.putString("NewContent", tuisong.NewContent); //最新内容
					    			bundle.putInt("ZhuiType", tuisong.ZhuiType);
					    			bundle.putInt("ZhuiID", tuisong.ZhuiID);
					    			myIntent.putExtras(bundle);
					    			
					        		// FLAG_UPDATE_CURRENT replaces the extras of an existing
					        		// matching PendingIntent, so tapping opens AlarmAlert with the
					        		// newest content rather than an older bundle.
					        		PendingIntent contentIntent = PendingIntent.getActivity(context,0,myIntent,PendingIntent.FLAG_UPDATE_CURRENT);

					        		Notification notification = new Notification(R.drawable.icon32x32, tickerText, when);
					        		notification.defaults |= Notification.DEFAULT_SOUND;
					        		if(vibrate)
					        			notification.defaults |= Notification.DEFAULT_VIBRATE;
					        		// Sound is always on, vibration only when the vibrate
					        		// preference is set, and the notification clears itself when
					        		// tapped.
					        		notification.flags |= Notification.FLAG_AUTO_CANCEL;
					        			
					        		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);

					        		// Send the notification.
					        		LogPrint.d("CheckNewService", "Ready notify:"+newCount);
					        		mNotificationManager.notify(NOTIFY_ID, notification);
				        		}
				        	}
				        		
			        	}
			        	catch(Exception e)
			        	{
			        		LogPrint.d("CheckNewService", "error2:"+e.getMessage());
			        	}
			        }
			        }.start();
		        }
		        else
		        	LogPrint.d("CheckNewService", "Time error");
	        }
    	}
    	
    }
    /**
     * Returns true only when there is an active network and background data is allowed. It must
     * also be connected Wi-Fi, or a connected mobile network of known subtype that is not roaming.
     * Every other network type falls through to false.
     */
    public boolean CheckIsNetworkConnect(){
    	final ConnectivityManager conman=(ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	TelephonyManager phoneman = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
    	
        NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
        if(activeNetwork!=null){
        	if(conman.getBackgroundDataSetting())
        	{
        		int networktype =activeNetwork.getType(); 
        		int subtype=activeNetwork.getSubtype();
        		switch (networktype) {
				case ConnectivityManager.TYPE_WIFI:
					return activeNetwork.isConnected();
				case ConnectivityManager.TYPE_MOBILE:
					if (subtype>TelephonyManager.NETWORK_TYPE_UNKNOWN&&!phoneman.isNetworkRoaming() )
						return activeNetwork.isConnected();
					break;
					
				}
        	}
        }
        return false;
    }
}

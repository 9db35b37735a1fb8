/*
 * Schedules the periodic content check. When background notifications are enabled, onCreate sets a
 * repeating wake-up alarm that broadcasts to CheckAlarmReceiver with the AppID that the receiver
 * requires, and onDestroy cancels it. Bound clients in the same process reach the instance through
 * LocalBinder.
 */
package cn.ralrotra.client1135917;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import cn.ralrotra.client1135917.api.LogPrint;

public class CheckNewService extends Service
{
	/**
	 * Default period in milliseconds: 21600000 / 3600000 = 6 hours. It is replaced by the
	 * "interval" preference, stored as a string, when the service is created.
	 */
	static long interval=21600000;
	AlarmManager am=null;
	PendingIntent pii=null;
	
	@Override
    public IBinder onBind(Intent intent) {
    	LogPrint.d("CheckNewService","service onBind");
        return mBinder;
    }

    public class LocalBinder extends Binder {
    	CheckNewService getService() {
            return CheckNewService.this;
        }
    }
    
    private final IBinder mBinder = new LocalBinder();
    
    @Override
    public void onCreate() {
    	LogPrint.d("CheckNewService","service create");
    	
    	SharedPreferences settings = getSharedPreferences("cn.ralrotra.client1135917_preferences", MODE_PRIVATE);
    	
    	if(settings.getBoolean("bgnotification", getString(R.string.BackgroundNotification).equals("1"))) 
        {
    		LogPrint.d("CheckNewService","startING");
    		
    		interval=Long.parseLong(settings.getString("interval",String.valueOf(interval)));
    		LogPrint.d("CheckNewService","interval:"+interval);
    		
    		Intent myIntent =new Intent(this,CheckAlarmReceiver.class);
    		myIntent.putExtra("AppID", "cn.ralrotra.client1135917");
    		am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    		
    		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so a second onCreate replaces
    		// the existing alarm instead of adding another.
    		pii = PendingIntent.getBroadcast(this, 0,myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		
    		// The first broadcast is due at once, then one every interval, waking the device if it
    		// is asleep.
    		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, pii);
            
        }
    	else
    	{
    		LogPrint.d("CheckNewService","service:bgnotification"+" false");
    	}
    }
    
    @Override
    public void onDestroy() {
    	LogPrint.d("CheckNewService","onDestroy");
    	if(am!=null&&pii!=null)
    	{
    		am.cancel(pii);
    	}
    	super.onDestroy();
    }

	

}

/*
 * Puts the running Application in a static field when the process starts, then starts
 * CheckNewService; screens may add themselves to a list kept for the process's life.
 */
package cn.ralrotra.client1135917;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the screens that are open, and starts the background new-content check.
 */
public class MyApplication extends Application
{
	public static MyApplication mApp;
	private List<Activity> activityList=new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// mApp stays null until this onCreate has run.
		mApp=this;
		startService(new Intent(this,CheckNewService.class));
	}

	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}
}

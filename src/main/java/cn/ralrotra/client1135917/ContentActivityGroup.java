/*
 * Shows a row of action tabs across the top and hosts the selected action's activity in the
 * container below. The tabs come from the "zidinfo" extra if present, otherwise from "mitem", with
 * one grid column per ActionItem. At start it opens the first item marked DefaultAction, or index
 * 0 if none is marked. DefaultIndex also marks the highlighted tab: SwitchActivity updates it and
 * refreshes the adapter, which colours that position. A missing login string is restored from the
 * "login" preferences written by ChangeUsernameActivity.
 */
package cn.ralrotra.client1135917;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client1135917.api.Func;
import cn.ralrotra.client1135917.api.ImageDownloaderTask;
import cn.ralrotra.client1135917.api.Model;
import cn.ralrotra.client1135917.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;

public class ContentActivityGroup extends ActivityGroup{
	public LinearLayout container;
	private GridView gvTopBar;
	private ImageDownloaderTask imageDownload;
	TextView title;
	/**
	 * Only one of these is used: item when the intent carries it, otherwise mitem, which must then
	 * be non-null.
	 */
	Model.ZIDInfo item;
	Model.MItem mitem;
	private ImageTextAdapter topImgAdapter;
	int CurrentTabIndex=0;
	int ZID=0;
	int itemwidth=60;
	/**
	 * Index of the tab currently shown and highlighted; it starts at the default action's index.
	 */
	int DefaultIndex=0;
	
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 if(getString(R.string.AnalyticsType).equals("2"))
	            MobileProbe.onCreate(this);
		 MyApplication.mApp.addActivity(this);
		 if(URLParam.LoginStr.equals(""))
		 {
    		SharedPreferences settings =getSharedPreferences("login", MODE_PRIVATE);
    		URLParam.LoginStr=settings.getString("loginstr", "");
    	}
		 
		 item=(Model.ZIDInfo)getIntent().getSerializableExtra("zidinfo");
		 mitem=(Model.MItem)getIntent().getSerializableExtra("mitem");
		 
		 setContentView(R.layout.contenttab);
		 
		 this.imageDownload=new ImageDownloaderTask(this);
		 
		 gvTopBar=(GridView)findViewById(R.id.TopBar);

		 // The chosen list must not be empty: zero items would divide by zero below and leave
		 // nothing for SwitchActivity to open.
		 if(item!=null)
			 gvTopBar.setNumColumns(item.ActionItems.size());
		 else
			 gvTopBar.setNumColumns(mitem.ActionItems.size());
		 
		 gvTopBar.setGravity(Gravity.CENTER);
		 
		 if(item!=null)
			 itemwidth=getWindowManager().getDefaultDisplay().getWidth()/item.ActionItems.size();
		 else
			 itemwidth=getWindowManager().getDefaultDisplay().getWidth()/mitem.ActionItems.size();
		 
		 DisplayMetrics dm = getResources().getDisplayMetrics();
		 int wid=dm.widthPixels-40;
         // Width per tab by screen width: up to 320 px gives 60, up to 480 gives (width - 40) / 4,
         // so 480 gives 110, and wider screens get 120. 60 is the floor.
         if(dm.widthPixels <= 320) 
         {
        	 itemwidth=60;
         }
         else if(dm.widthPixels <= 480) 
         {
        	 itemwidth= wid/4;
         }
         else 
         {
        	 itemwidth=120;
         }
		 
		 if(itemwidth<60)itemwidth=60;
		 
		 gvTopBar.setColumnWidth(itemwidth);
		 
		 container= (LinearLayout)findViewById(R.id.Container);
		 
		 
		 DefaultIndex=0;
		 if(item!=null)
		 {
			 // Only the first DefaultAction counts; with none marked, the tab at index 0 opens.
			 for(int i=0;i<item.ActionItems.size();i++)
			 {
				 if(item.ActionItems.get(i).DefaultAction)
				 {
					 DefaultIndex=i;
					 break;
				 }
			 }
			 topImgAdapter=new ImageTextAdapter(this,item.ActionItems,itemwidth,55,0);
		 }
		 else
		 {
			 for(int i=0;i<mitem.ActionItems.size();i++)
			 {
				 if(mitem.ActionItems.get(i).DefaultAction)
				 {
					 DefaultIndex=i;
					 break;
				 }
			 }
			 topImgAdapter=new ImageTextAdapter(this,mitem.ActionItems,itemwidth,55,0);
		 }
		 gvTopBar.setAdapter(topImgAdapter);
		
		 SwitchActivity(DefaultIndex);
	}
	
	@Override
	protected void onResume (){
	      super.onResume();
	      if(getString(R.string.AnalyticsType).equals("1"))
	    	  NdAnalytics.onStartSession(this);
	      else if(getString(R.string.AnalyticsType).equals("2"))
	    	  MobileProbe.onResume(this);
	}
	
	@Override
	protected void onPause (){
	     super.onPause();
	     if(getString(R.string.AnalyticsType).equals("1"))
	    	 NdAnalytics.onStopSession(this);
	     else if(getString(R.string.AnalyticsType).equals("2"))
	    	  MobileProbe.onPause(this);
	}
	
	
	/**
	 * Binds each ActionItem to a tab view with an icon and a caption, reusing views through the
	 * Holder tag.
	 */
	class ImageTextAdapter extends  BaseAdapter{

		private LayoutInflater mInflater;
		private Context mContext;
		ArrayList<Model.ActionItem> ActionItems;
		

		public ImageTextAdapter(Context c,ArrayList<Model.ActionItem> actionItems,int itemwidth,int itemheight,int productType) {
			mContext = c;
			this.ActionItems=actionItems;
			mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return ActionItems.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			Holder holder=null;
			if (convertView == null) { 
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.tabitem, null);
				holder.tabicon = (ImageView) convertView.findViewById(R.id.tabicon); 
				holder.tabtext = (TextView) convertView.findViewById(R.id.tabtext);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (Holder) convertView.getTag();
			}
			
			int rid=0;
			if(item!=null)
				rid=Func.getDrawableID(mContext, "toolbar_"+item.ActionItems.get(position).ActionID);
			else
				rid=Func.getDrawableID(mContext, "toolbar_"+mitem.ActionItems.get(position).ActionID);
			
			if(rid==0)
				rid=R.drawable.toolbar_0;
			
			holder.tabicon.setImageResource(rid);
			
			// A non-empty IMG is also handed to ImageDownloaderTask for this same ImageView.
			if(!this.ActionItems.get(position).IMG.equals(""))
			{
				imageDownload.download(mContext, this.ActionItems.get(position).IMG,holder.tabicon,R.drawable.icon,0,0,null,0);
			}
			
			holder.tabtext.setText(this.ActionItems.get(position).ActionName);
			
			// Colours are set again on every bind, because a recycled view may still carry another
			// tab's state.
			if(DefaultIndex==position)
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.navitempressColor));
			else
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.navitemunpressColor));
			convertView.setClickable(true);
			// The listener is set on each bind because a recycled view can come back at a
			// different position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SwitchActivity(position);
				}
			});
			return convertView;
		}
		
		private class Holder
		{
			ImageView tabicon;
			TextView tabtext;
		}
	}

	/**
	 * Opens the tab at index, using the Intent that ActionHandle builds for its ActionItem.
	 */
	void SwitchActivity(int index)
    {
    	Intent i;
		
		if(item!=null)
			i=ActionHandle.GetIntent(this,item.ActionItems.get(index),"");
		else
			i=ActionHandle.GetIntent(this,mitem.ActionItems.get(index),"");
    	// Intents whose flags are exactly 10239 are started as separate activities. The embedded
    	// view and DefaultIndex stay on the current tab.
    	if(i.getFlags()==10239)
    	{
    		startActivity(i);
    	} 
    	else 
    	{
    		DefaultIndex=index;
    		// Clearing first leaves only the new child window in the container.
    		container.removeAllViews();
    		// Extras passed to the child are innerGroup set to true and the group's title as
    		// innerBasicTitle: ZName for item, or Title for mitem.
    		i.putExtra("innerGroup", true);
    		if(item!=null)
    			i.putExtra("innerBasicTitle", item.ZName);
    		else
    			i.putExtra("innerBasicTitle", mitem.Title);
    			
    		
    		// The ID "subActivity" + index keys the child in the LocalActivityManager, one per tab
    		// index. Its decor view is what gets added to the container.
    		Window window =getLocalActivityManager().startActivity("subActivity" + index, i);
    		container.addView(window.getDecorView(), android.widget.FrameLayout.LayoutParams.FILL_PARENT,android.widget.FrameLayout.LayoutParams.FILL_PARENT);
    		// Redraws the tab bar so the highlight moves to the new DefaultIndex.
    		topImgAdapter.notifyDataSetChanged();
    	}
    }
}

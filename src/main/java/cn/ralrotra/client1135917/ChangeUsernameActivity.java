/*
 * Lets the user change the account name: the entered password and new name go to User.UserNameEdit
 * on a worker thread, and results come back to the screen through a Handler. On success the
 * returned login string is put in URLParam.LoginStr and in the "login" preferences, and the screen
 * closes. ContentActivityGroup reads those preferences back when LoginStr is empty. The
 * AnalyticsType string picks the analytics hooks: "1" runs NdAnalytics sessions in onResume and
 * onPause, and "2" sends lifecycle calls to MobileProbe.
 */
package cn.ralrotra.client1135917;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client1135917.api.Model;
import cn.ralrotra.client1135917.api.URLParam;
import cn.ralrotra.client1135917.api.User;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class ChangeUsernameActivity extends Activity
{
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * where Toasts may be shown.
	 */
	private Handler handler=new Handler();
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getString(R.string.AnalyticsType).equals("2"))
            MobileProbe.onCreate(this);
        MyApplication.mApp.addActivity(this);
        
        setContentView(R.layout.cname);

        final EditText cpwd=(EditText)this.findViewById(R.id.cpwd);
        final EditText newname=(EditText)this.findViewById(R.id.newname);
        Button mnameconfirm=(Button)this.findViewById(R.id.mnameconfirm);
        mnameconfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The request runs off the main thread; any exception it throws is caught below
				// and its message shown in a Toast instead.
				new Thread(new Runnable() {
	    	  		  public void run() {
	    	  			  try
						  {
		  					  String pwd=cpwd.getText().toString();
		  					  String nname=newname.getText().toString();
		    	  				Model.LoginStatusInfo logininfo=User.UserNameEdit(ChangeUsernameActivity.this,pwd,nname);
		    	  				final String ReturnCode=logininfo.Status.ReturnCode;
	    	  					// The return code is shown whether or not the change succeeded.
	    	  					handler.post(new Runnable() {
	      		    	  			public void run() {
	      		    	  				Toast.makeText(ChangeUsernameActivity.this, ReturnCode, Toast.LENGTH_LONG).show();
	      		    	  			}
	      		    	  		  });
								
	    	  					if(logininfo.Status.Status)
	    	  					{
	    	  						URLParam.LoginStr=logininfo.LoginStr;
	    	  	    	  				
	    	  	    	  				// Both values are saved so a later start can restore the
	    	  	    	  				// session and the name; commit writes synchronously,
	    	  	    	  				// before finish closes the screen.
	    	  	    	  				SharedPreferences settings =ChangeUsernameActivity.this.getSharedPreferences("login", MODE_PRIVATE);
	    	  						SharedPreferences.Editor edit = settings.edit();
	    	  						edit.putString("loginstr", logininfo.LoginStr);
	    	  						edit.putString("username", nname);
	    	  			  			edit.commit();
	    	  			  			finish();
	    	  					}
						  }
						  catch(Exception ee)
						  {
							  
							  final String error=ee.getMessage();
							  handler.post(new Runnable() {
	    	    	    			public void run() {
	    	    	    				Toast.makeText(ChangeUsernameActivity.this, error, Toast.LENGTH_LONG).show();
	    	    	    			}
	    	    	    		});
						     
						  }
	    	  			  
	    	  		  }
	    	  		}).start();
			}
		});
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
}

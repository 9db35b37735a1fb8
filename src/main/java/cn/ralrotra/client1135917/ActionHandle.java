/*
 * Builds the Intent for one ActionItem from its ActionID and URL alone; ActionName, IMG and
 * DefaultAction play no part in the choice.
 */
package cn.ralrotra.client1135917;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.ralrotra.client1135917.api.Model;

/**
 * Turns an action item into the intent that opens it: ActionID 1 is the change-user-name screen,
 * embedded by ContentActivityGroup; any other item views its URL, flagged 10239 so that it starts
 * on its own.
 */
public class ActionHandle
{
	public static Intent GetIntent(Context cntx,Model.ActionItem actionitem,String plus)
	{
		if(actionitem.ActionID==1)
			return new Intent(cntx,ChangeUsernameActivity.class);
		// Uri.parse does not check the text, so an item with the default empty URL still gets a
		// view intent.
		Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(actionitem.URL));
		i.setFlags(10239);
		return i;
	}
}

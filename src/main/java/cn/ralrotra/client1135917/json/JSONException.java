/*
 * A thin subclass of org.json.JSONException that only passes its message on.
 */
package cn.ralrotra.client1135917.json;

public class JSONException extends org.json.JSONException
{
	public JSONException(String message)
	{
		super(message);
	}
}

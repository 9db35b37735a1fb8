/*
 * A thin subclass of org.json.JSONObject; parsing happens in the superclass constructor, which
 * throws on malformed text.
 */
package cn.ralrotra.client1135917.json;

public class JSONObject extends org.json.JSONObject
{
	public JSONObject(String json) throws org.json.JSONException
	{
		super(json);
	}
}

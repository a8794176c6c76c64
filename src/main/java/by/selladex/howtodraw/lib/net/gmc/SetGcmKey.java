/*
 * Sends the GCM registration id to the "gcm" endpoint as a form value named "gcm", next to the
 * token and locale. The response body is ignored, so only the HTTP status decides which callback
 * runs.
 */
package by.selladex.howtodraw.lib.net.gmc;

import android.content.Context;

import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.NetQuery;

import org.json.JSONException;

public class SetGcmKey extends NetQuery<Void>
{
	String gcm;

	public SetGcmKey(Context context, INet<Void> in, INetError inErr, String gcm)
	{
		super(context, in, inErr, "gcm");
		this.gcm = gcm;
	}

	@Override
	public void preDoInBackground()
	{
		values.put("gcm", gcm);
	}

	@Override
	public void parseJsonData(String jsonObject) throws JSONException {}
}

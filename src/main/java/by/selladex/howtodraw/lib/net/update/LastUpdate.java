package by.selladex.howtodraw.lib.net.update;

import android.content.Context;

import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.NetQuery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * True when the server's update value differs from the one kept under SP_UPDATE_CATALOG, which
 * then keeps the server's.
 */
public class LastUpdate extends NetQuery<Boolean>
{
	public LastUpdate(Context context, INet<Boolean> in, INetError inErr)
	{
		super(context, in, inErr, "update");
	}

	@Override
	public void preDoInBackground()
	{
	}

	@Override
	public void parseJsonData(String jsonObject) throws JSONException
	{
		String update = new JSONObject(jsonObject).getString("update");
		object = !update.equals(sp.getString(SP_UPDATE_CATALOG, ""));
		sp.edit().putString(SP_UPDATE_CATALOG, update).commit();
	}
}

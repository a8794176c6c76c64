/*
 * Handles a broadcast that carries a "registration_id" extra. A non-empty id is sent to the server
 * through a SetGcmKey request, while a missing or empty id only logs an error. The result of the
 * server call is reported only through debug logs written by the two callbacks.
 */
package by.selladex.howtodraw.lib.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.gmc.SetGcmKey;
import by.selladex.howtodraw.lib.net.lib.NetError;

public class GcmRegistrationReceiver extends WakefulBroadcastReceiver
{

	/**
	 * Set in onReceive so that registerDeviceId can pass it to SetGcmKey; each broadcast
	 * overwrites it.
	 */
	Context	context;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		String registrationId = intent.getStringExtra("registration_id");
		// Null and "" are both treated as a failed registration.
		if (registrationId != null && !registrationId.equals(""))
			registerDeviceId(registrationId);
		else
			registrationError();
	}

	private void registerDeviceId(final String registrationId)
	{
		SetGcmKey setGcmKey = new SetGcmKey(context, new INet<Void>()
		{

			@Override
			public void setResult(Void result)
			{
				Log.d("lol", "Registration OK");
			}

		}, new INetError()
		{

			@Override
			public void setResult(NetError result)
			{
				Log.d("lol", "Registration ERROR");
			}
		}, registrationId);
		// The request runs asynchronously, so onReceive returns before the server answers.
		setGcmKey.execute();
	}

	private void registrationError()
	{
		Log.d("lol", "Registration ERROR");
	}

}

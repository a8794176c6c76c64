/*
 * On every broadcast it receives, starts a new GcmId task, which repeats GCM registration off the
 * main thread.
 */
package by.selladex.howtodraw.lib.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmUpdateReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		GcmId gcmId = new GcmId(context);
		gcmId.execute();
	}

}

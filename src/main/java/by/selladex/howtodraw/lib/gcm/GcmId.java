/*
 * Runs Google Cloud Messaging registration for SENDER_ID on a background thread through AsyncTask.
 * An IOException is only printed, so whoever starts the task gets no failure signal.
 */
package by.selladex.howtodraw.lib.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmId extends AsyncTask<Void, Void, Void>
{

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	Context context;

	private GoogleCloudMessaging gcm;

	public GcmId(Context context)
	{
		super();
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// The register call blocks on the network, which is why it runs in doInBackground and
			// not on the main thread.
			gcm = GoogleCloudMessaging.getInstance(context);
			gcm.register(SENDER_ID);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

}

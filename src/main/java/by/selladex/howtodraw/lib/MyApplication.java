package by.selladex.howtodraw.lib;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;

import java.util.UUID;

/**
 * Stores the random key once; every query sends it, and the server XORs the images with it.
 */
public class MyApplication extends Application implements ISharePref {
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sp = getSharedPreferences(SP_KEY_KEYSTONE, MODE_PRIVATE);
		if (sp.getString(SP_KEY_TOKEN, "").equals(""))
			sp.edit().putString(SP_KEY_TOKEN, UUID.randomUUID().toString()).commit();
	}

	public synchronized Tracker getTracker() {
		if (tracker == null)
			tracker = new Tracker();
		return tracker;
	}
}

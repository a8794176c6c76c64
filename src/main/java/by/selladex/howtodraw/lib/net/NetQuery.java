/*
 * Base for one-shot HTTP requests to NET_SERVER, run as an AsyncTask. The constructor seeds values
 * with the stored token under "key" and a locale string. Subclasses add their parameters in
 * preDoInBackground; doInBackground then calls query to send the request and parseResult to fill
 * either object (through parseJsonData) or errorResult. These steps share state through the
 * fields, and a non-null errorResult at any point marks the request as failed. onPostExecute then
 * passes object or errorResult to one of the two callbacks on the main thread.
 */
package by.selladex.howtodraw.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import by.selladex.howtodraw.R;
import by.selladex.howtodraw.lib.ISharePref;
import by.selladex.howtodraw.lib.net.lib.NetError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

abstract public class NetQuery<T> extends AsyncTask<Void, Void, Void> implements
		ISharePref
{

	public static enum Method
	{
		GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE
	}

	public Context					context;
	private INet<T>					in;
	private String					serverMethod;
	/**
	 * Defaults to POST. Only GET puts values into the URL; every other method writes them as a
	 * form-encoded body.
	 */
	private Method					method;
	private INetError				inErr;
	public Map<String, String>		values;
	public SharedPreferences		sp;
	public String					queryResultText;
	/**
	 * Result filled by the subclass; delivered to INet only if errorResult is still null.
	 */
	public T						object;
	/**
	 * Set by query when there is no connection or the status is not 2xx, or by doInBackground on
	 * any exception.
	 */
	public NetError					errorResult;

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		try
		{
			// Exceptions thrown inside a callback are caught and printed here, so they don't
			// propagate out of onPostExecute.
			if (errorResult == null)
				in.setResult(object);
			else
				inErr.setResult(errorResult);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public NetQuery(Context context, INet<T> in, INetError inErr,
			String serverMethod)
	{
		this.context = context;
		this.in = in;
		this.serverMethod = serverMethod;
		method = Method.POST;
		this.inErr = inErr;

		values = new HashMap<String, String>();

		sp = context.getSharedPreferences(SP_KEY_KEYSTONE, Context.MODE_PRIVATE);
		// The token defaults to an empty string when none has been saved.
		values.put("key", sp.getString(SP_KEY_TOKEN, ""));
		values.put("locale", context.getResources().getString(R.string.lang));
	}

	public abstract void preDoInBackground();

	protected Void doInBackground(Void... params)
	{
		try
		{
			// Order matters: parameters added by the subclass must be in values before query
			// serialises them.
			preDoInBackground();
			query();
			parseResult();
		} catch (Exception e)
		{
			e.printStackTrace();
			// Keeps an errorResult that query already created, along with its responseCode, and
			// adds the exception text and any body read so far.
			if (errorResult == null)
				errorResult = new NetError();
			errorResult.exceptionText = e.toString();
			errorResult.responseText = queryResultText;
		}
		return null;
	}

	public void query() throws Exception
	{
		if (!isOnline())
		{
			// The code is set before throwing so that doInBackground keeps ERROR_COD_NO_INTERNET
			// rather than creating a blank NetError.
			errorResult = new NetError();
			errorResult.responseCode = ERROR_COD_NO_INTERNET;
			throw new Exception("No internet");
		}

		URL url;
		if (method == Method.GET)
		{
			url = new URL(NET_SERVER + serverMethod + "?" + methodGET());
		} else
		{
			url = new URL(NET_SERVER + serverMethod);
		}
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		if (method != Method.GET)
		{
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			methodPOST(urlConnection);
		}
		// For non-GET methods the body has already been written above; getResponseCode sends the
		// request and waits for the status.
		int code = urlConnection.getResponseCode();
		System.out.println("code: " + code);
		BufferedReader reader;
		// Any status outside 200–299 reads the error stream and records the code. For example, a
		// 404 sets responseCode to 404, and parseResult later reads the body as error messages.
		if (code >= 200 && code < 300)
		{
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		} else
		{
			reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
			errorResult = new NetError();
			errorResult.responseCode = code;
		}

		StringBuilder sb = new StringBuilder();

		String line = null;
		while ((line = reader.readLine()) != null)
		{
			// The platform separator is added back after each line, so queryResultText ends with
			// one.
			sb.append(line + System.getProperty("line.separator"));
		}
		queryResultText = sb.toString();
		reader.close();
	}

	/**
	 * Builds k=v pairs joined by "&", URL-encoding values but not keys. With key=abc and locale=en
	 * the result is "key=abc&locale=en", but HashMap iteration means the order is not fixed.
	 */
	private String methodGET() throws IOException
	{
		String get = "";
		if (values != null)
		{
			int i = 0;
			for (Map.Entry<String, String> entry : values.entrySet())
			{
				get += (i == 0 ? "" : "&") + entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "UTF-8");
				i++;
			}
		}
		return get;
	}

	private void methodPOST(HttpURLConnection urlConnection) throws IOException
	{
		if (values != null)
		{
			// Uses the same encoding as methodGET, but writes the pairs to the request body.
			urlConnection.setRequestMethod(method.name());
			urlConnection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
			int i = 0;
			for (Map.Entry<String, String> entry : values.entrySet())
			{
				out.write((i == 0 ? "" : "&") + entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "UTF-8"));
				i++;
			}

			out.close();
		}
	}

	/**
	 * On failure the body is parsed as a JSON array of strings; for example, ["bad key"] gives a
	 * one-element messages list. A body that is not such an array makes Gson throw, and
	 * doInBackground records that in exceptionText.
	 */
	public void parseResult() throws JSONException
	{
		if (errorResult == null)
			parseJsonData(queryResultText);
		else
		{
			errorResult.responseText = queryResultText;

			Type type = new TypeToken<ArrayList<String>>()
			{
			}.getType();
			Gson gson = new Gson();
			errorResult.messages = gson.fromJson(queryResultText, type);
		}
	}

	abstract public void parseJsonData(String jsonObject) throws JSONException;

	/**
	 * Copies each public field of object, including inherited public fields, into values under the
	 * field's name as toString(), skipping nulls. A field named "key" or "locale" overwrites the
	 * value the constructor put there.
	 */
	public void parseValue(Object object)
	{
		Class<?> _class = object.getClass();
		Field[] ff = _class.getFields();
		for (Field f : ff)
		{
			try
			{
				if (!f.isAccessible())
					f.setAccessible(true);
				Object obj = f.get(object);
				if (obj != null)
					values.put(f.getName(), obj.toString());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Checks only that an active network reports itself connected; the server itself is not
		// contacted.
		if (netInfo != null && netInfo.isConnected())
			return true;
		return false;
	}

	/**
	 * Must be called before execute, because query reads method on the background thread.
	 */
	public void setMethod(Method method)
	{
		this.method = method;
	}

}

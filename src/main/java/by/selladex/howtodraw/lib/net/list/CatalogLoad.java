/*
 * Loads the catalog list on a background thread. It reads the rows from DbCatalog first and asks
 * the server only when none come back; the server's answer is then written to the database for
 * later loads. An exception from the read fallback, the query, the parse or the write ends in
 * errorResult, and the database is closed in every case.
 */
package by.selladex.howtodraw.lib.net.list;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import by.selladex.howtodraw.lib.base.DbCatalog;
import by.selladex.howtodraw.lib.model.CatalogModel;
import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.NetQuery;
import by.selladex.howtodraw.lib.net.lib.ArrayResult;
import by.selladex.howtodraw.lib.net.lib.NetError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The catalog stored in htd_catalog.db; when it is empty or dropped, the server's, which is then
 * stored.
 */
public class CatalogLoad extends NetQuery<ArrayResult<CatalogModel>>
{
	public CatalogLoad(Context context, INet<ArrayResult<CatalogModel>> in, INetError inErr)
	{
		super(context, in, inErr, "catalog");
	}

	@Override
	public void preDoInBackground()
	{
	}

	private void load() throws Exception
	{
		DbCatalog dc = new DbCatalog(context);
		try
		{
			// A new result object on each run, so rows from an earlier load never carry over.
			object = new ArrayResult<CatalogModel>();
			try
			{
				object.rows = dc.read();
			} catch (SQLiteException e)
			{
				// DbCatalog.clear dropped the table, and only write creates it again.
				object.rows = new ArrayList<CatalogModel>();
			}

			// An empty list, whether the table was empty or had been dropped, is the only case
			// that sends the load to the server.
			if (object.rows.size() == 0)
			{
				query();
				parseResult();
				// A failed query leaves the stored table untouched, so the next load asks the
				// server again.
				if (errorResult == null)
					dc.write(object.rows);
			}
		} finally
		{
			dc.closeDb();
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			preDoInBackground();
			load();
		} catch (Exception e)
		{
			e.printStackTrace();
			// An errorResult already set during the query, such as one carrying the response code,
			// is kept, and the exception text and the raw answer are added to it.
			if (errorResult == null)
				errorResult = new NetError();
			errorResult.exceptionText = e.toString();
			errorResult.responseText = queryResultText;
		}
		return null;
	}

	@Override
	public void parseJsonData(String jsonObject)
	{
		// Replaces object with the server's parsed list; load then writes these rows.
		object = new Gson().fromJson(jsonObject, new TypeToken<ArrayResult<CatalogModel>>()
		{
		}.getType());
	}
}

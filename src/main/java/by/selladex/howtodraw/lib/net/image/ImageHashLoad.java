/*
 * Supplies the image list for one lesson. It reads the list first from the local DbImage store and
 * requests "lesson/<id>" from the server only when the store has no rows for that lesson. Fetched
 * rows are written back under the lesson id, so later calls are answered locally. doInBackground
 * is overridden to run load, while keeping the same error recording as NetQuery.
 */
package by.selladex.howtodraw.lib.net.image;

import android.content.Context;

import by.selladex.howtodraw.lib.base.DbImage;
import by.selladex.howtodraw.lib.model.ImageModel;
import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.NetQuery;
import by.selladex.howtodraw.lib.net.lib.ArrayResult;
import by.selladex.howtodraw.lib.net.lib.NetError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageHashLoad extends NetQuery<ArrayResult<ImageModel>>
{
	private long	lessonId;

	public ImageHashLoad(Context context, INet<ArrayResult<ImageModel>> in, INetError inErr, long lessonId)
	{
		// The lesson id is part of the path, for example "lesson/12", rather than being sent as a
		// form value.
		super(context, in, inErr, "lesson/" + Long.toString(lessonId));

		this.lessonId = lessonId;
	}

	@Override
	public void preDoInBackground() {
		
	}
	
	private void load() throws Exception
	{
		DbImage di = new DbImage(context);
		
		try
		{
			// meta stays null when rows come from the database, because only parseJsonData sets
			// it.
			object = new ArrayResult<ImageModel>();
			object.rows = di.read(lessonId);
			
			if(object.rows.size() == 0)
			{
				query();
				parseResult();
			
				di.write(object.rows, lessonId);
			}
		} finally
		{
			// The database is closed even when query or parsing throws.
			di.closeDb();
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
			if (errorResult == null)
				errorResult = new NetError();
			errorResult.exceptionText = e.toString();
			errorResult.responseText = queryResultText;
		}
		return null;
	}

	@Override
	public void parseJsonData(String jsonObject) throws JSONException
	{
		// Expects an object with "meta" and "rows". getString returns each nested value as JSON
		// text, which Gson then parses. A rows value of [{"id":5,"hash":"…"}] gives one ImageModel
		// with id 5.
		JSONObject jsObj = new JSONObject(jsonObject);

		object = new ArrayResult<ImageModel>();

		Gson gson = new Gson();
		object.meta = gson.fromJson(jsObj.getString("meta"), ArrayResult.Meta.class);
		Type type = new TypeToken<List<ImageModel>>()
		{
		}.getType();
		object.rows = gson.fromJson(jsObj.getString("rows"), type);
	}
}

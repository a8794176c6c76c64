/*
 * Asks catalog/<id> each time, writes the served rows into DbLessons under that catalog and hands
 * on what the database then holds for it. The parse and the database work both run inside
 * parseJsonData.
 */
package by.selladex.howtodraw.lib.net.list;

import android.content.Context;

import by.selladex.howtodraw.lib.base.DbLessons;
import by.selladex.howtodraw.lib.model.LessonModel;
import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.NetQuery;
import by.selladex.howtodraw.lib.net.lib.ArrayResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The lessons of one catalog: asked of the server each time, upserted into htd_lesson.db and
 * handed on as stored there.
 */
public class LessonsListLoad extends NetQuery<ArrayResult<LessonModel>>
{
	private long	catalogId;

	public LessonsListLoad(Context context, INet<ArrayResult<LessonModel>> in, INetError inErr, long catalogId)
	{
		super(context, in, inErr, "catalog/" + Long.toString(catalogId));

		this.catalogId = catalogId;
	}

	@Override
	public void preDoInBackground()
	{
	}

	@Override
	public void parseJsonData(String jsonObject)
	{
		object = new Gson().fromJson(jsonObject, new TypeToken<ArrayResult<LessonModel>>()
		{
		}.getType());

		// The handed list is read back after the write, so it follows the database's order and
		// also holds rows stored earlier for the catalog, e.g. stored Old cat (id 1) and Kept with
		// served Cat (id 1) and Fish give Cat, Kept, Fish.
		DbLessons dl = new DbLessons(context);
		dl.write(object.rows, catalogId);
		object.rows = dl.read(catalogId);
		dl.closeDb();
	}
}

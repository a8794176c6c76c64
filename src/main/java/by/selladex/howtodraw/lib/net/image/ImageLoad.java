/*
 * Loads a Bitmap by hash. The encoded image text is cached in a file named after the hash under
 * FILE_HTD_DIRECTORY on external storage, and is fetched from the "lesson" endpoint with a "hash"
 * value only when that file is missing or empty. doInBackground is overridden to run loadFromExt,
 * which uses NetQuery's query and parseResult for the fetch. decode then Base64-decodes the text,
 * XORs it with the stored token bytes and stores the resulting Bitmap in object for the success
 * callback.
 */
package by.selladex.howtodraw.lib.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.NetQuery;
import by.selladex.howtodraw.lib.net.lib.NetError;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoad extends NetQuery<Bitmap>
{

	/**
	 * Sent to the server and also used as the cache file name.
	 */
	private String	hash;
	/**
	 * Base64 text, read from the cache file or from the server's "image" field; it is the input to
	 * decode.
	 */
	private String	fileIm;
	private String	externalStoragePath;

	public ImageLoad(Context context, INet<Bitmap> in, INetError inErr, String hash)
	{
		super(context, in, inErr, "lesson");
		this.hash = hash;
	}

	@Override
	public void preDoInBackground()
	{
		values.put("hash", hash);
		// Built on the background thread, because preDoInBackground runs inside doInBackground.
		externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + FILE_HTD_DIRECTORY + File.separator;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			preDoInBackground();
			loadFromExt();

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
		JSONObject jsObj = new JSONObject(jsonObject);

		fileIm = jsObj.getString("image");
	}

	private void loadFromExt() throws Exception
	{
		// Both checks require MEDIA_MOUNTED, so read-only storage fails here even when the file is
		// already cached.
		if (!isExternalStorageReadable() || !isExternalStorageWritable())
		{
			throw new Exception("Storege no R/W");
		} else
		{
			// Create Directory
			File imgDirectory = new File(externalStoragePath);
			// mkdir creates only the last directory level, so its parent must already exist.
			if (imgDirectory.exists() || imgDirectory.mkdir())
			{
				// Exists Hash File?
				File imgFile = new File(imgDirectory, hash);
				// A hash such as "../x" resolves outside imgDirectory and is refused before any
				// read or write.
				if (!isInsideDirectory(imgDirectory, imgFile))
					throw new Exception("Invalid image name");

				if (imgFile.exists())
				{
					fileIm = getContent(imgFile);
					// getContent returns "" both for an empty file and after a read error, and
					// both cases refetch and overwrite the file.
					if (fileIm.equals(""))
					{
						loadFromServer();
						setContent(imgFile, fileIm);
					}
				} else
				{
					loadFromServer();
					setContent(imgFile, fileIm);
				}
			} else
				throw new Exception("No directory exists!");
		}
		// Runs for both cached and freshly fetched text.
		decode(fileIm);
	}

	private boolean isInsideDirectory(File directory, File file) throws IOException
	{
		// The trailing separator keeps a sibling from matching as a prefix: with base "/a/b/", the
		// path "/a/bx/f" is rejected.
		String base = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private void loadFromServer() throws Exception
	{
		query();
		parseResult();
	}

	private void decode(String imgB64Xor)
	{
		// The key comes from the same preferences entry that the constructor sent as "key".
		String key = context.getSharedPreferences(SP_KEY_KEYSTONE, Context.MODE_PRIVATE).getString(SP_KEY_TOKEN, "");

		byte[] xorBitmap = Base64.decode(imgB64Xor.getBytes(), Base64.DEFAULT);
		byte[] keyarr = key.getBytes();
		byte[] result = new byte[xorBitmap.length];

		for (int i = 0; i < xorBitmap.length; i++)
		{
			// Byte i uses key byte i mod the key length; with a 4-byte key, byte 5 uses key byte
			// 1.
			result[i] = (byte) (xorBitmap[i] ^ keyarr[i % keyarr.length]);
		}
		// BitmapFactory returns null when the bytes are not a supported image, and that null still
		// goes to INet because errorResult stays unset.
		object = BitmapFactory.decodeByteArray(result, 0, result.length);
	}

	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		return false;
	}

	public boolean isExternalStorageReadable()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return true;
		}
		return false;
	}

	/**
	 * Appends the platform separator after each line it reads. An IOException is printed, and
	 * whatever was read up to that point is returned.
	 */
	private String getContent(File file)
	{
		StringBuilder content = new StringBuilder();
		try
		{
			BufferedReader input = new BufferedReader(new FileReader(file));
			try
			{
				String line = null;
				while ((line = input.readLine()) != null)
				{
					content.append(line);
					content.append(System.getProperty("line.separator"));
				}
			} finally
			{
				input.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return content.toString();
	}

	private void setContent(File file, String s) throws Exception
	{
		// createNewFile does nothing when the file already exists; FileWriter then truncates it,
		// so the old content is replaced.
		file.createNewFile();

		Writer output = new BufferedWriter(new FileWriter(file));
		try
		{
			output.write(s);
		} finally
		{
			output.close();
		}
	}

}

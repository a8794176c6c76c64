package by.selladex.howtodraw.lib.net.lib;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A failed query: the HTTP code, or ERROR_COD_NO_INTERNET, with what the server and the exception
 * said.
 */
public class NetError
{
	public int					responseCode;
	public String				exceptionText;
	public String				responseText;
	public ArrayList<String>	messages;

	/**
	 * The text the error dialogs show: the server's messages, else the exception text.
	 */
	@Override
	public String toString()
	{
		if (messages != null && !messages.isEmpty())
			return TextUtils.join("\n", messages);
		return exceptionText;
	}
}

/*
 * Posts a Comment to the "comment" endpoint, turning its public fields into form values. When the
 * device has an account of type com.google, the first such account's name is added as "email". The
 * response body is not parsed, so only the HTTP status decides which callback runs.
 */
package by.selladex.howtodraw.lib.net.comment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.NetQuery;
import by.selladex.howtodraw.lib.pojo.Comment;

import org.json.JSONException;

public class SendComment extends NetQuery<Void>
{
	private Comment	comment;

	public SendComment(Context context, INet<Void> in, INetError inErr, Comment comment)
	{
		super(context, in, inErr, "comment");
		
		this.comment = comment;
	}

	@Override
	public void preDoInBackground()
	{
		parseValue(comment);
		
		AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE); 
		Account[] account = manager.getAccountsByType("com.google"); 
		// getAccountsByType returns an empty array when there are no such accounts; the length
		// check then leaves "email" out.
		if (account.length > 0 )values.put("email", account[0].name);
	}

	@Override
	public void parseJsonData(String jsonObject) throws JSONException
	{
	}
}

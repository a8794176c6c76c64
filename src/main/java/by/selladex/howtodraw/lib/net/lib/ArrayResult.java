package by.selladex.howtodraw.lib.net.lib;

import java.util.ArrayList;

/**
 * A list answer of the server: {"meta":{...},"rows":[...]}.
 */
public class ArrayResult<T>
{
	public Meta			meta;
	public ArrayList<T>	rows;

	/**
	 * The server's meta block; no caller reads a field of it.
	 */
	public static class Meta
	{
	}
}

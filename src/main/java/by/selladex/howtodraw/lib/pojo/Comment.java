package by.selladex.howtodraw.lib.pojo;

/**
 * The fields SendComment posts; NetQuery.parseValue reads the public fields.
 */
public class Comment
{
	public String	name;
	public String	text;
}

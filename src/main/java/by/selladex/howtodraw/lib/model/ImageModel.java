/*
 * Record of an image id and hash, filled by Gson from server rows in ImageHashLoad.
 */
package by.selladex.howtodraw.lib.model;

public class ImageModel
{
	public long id;
	public String hash;
}

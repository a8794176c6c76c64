/*
 * Serializable record holding a catalog's id, small_img, catalog_name and total as public fields.
 */
package by.selladex.howtodraw.lib.model;

import java.io.Serializable;

public class CatalogModel implements Serializable{
	public long id;
	public String small_img;
	public String catalog_name;
	public int total;
}

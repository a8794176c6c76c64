/*
 * Serializable lesson record. The fixed serialVersionUID keeps stored instances readable while
 * their fields stay compatible.
 */
package by.selladex.howtodraw.lib.model;

import java.io.Serializable;

public class LessonModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long id;
	public String preview;
	public String lesson_name;
	public long size;
	public long catalog_id;
	public int totalimg;
	public boolean isLoad;
}

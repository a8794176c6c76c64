/*
 * Shared constants: preference key strings, a directory name, a negative error code for no
 * connection, and the base server address the app's network requests start from.
 */
package by.selladex.howtodraw.lib;

public interface ISharePref {
    public static String SP_KEY_TOKEN = "sp key";
    public static String SP_KEY_KEYSTONE = "sp keystone";
    public static String SP_UPDATE_CATALOG = "update_catalog";
    public static String SP_IS_UPDATE_CATALOG = "is update_catalog";

    public static String FILE_HTD_DIRECTORY = "htd";

    public static int ERROR_COD_NO_INTERNET = -100;

    //NetServer
    public static String NET_SERVER = "https://api.drawing-lessons.example/jsonv2/";
}

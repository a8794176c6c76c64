/*
 * Success callback that NetQuery.onPostExecute calls on the main thread with the parsed result.
 */
package by.selladex.howtodraw.lib.net;

public interface INet<T> {
	void setResult(T result);
}

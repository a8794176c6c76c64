/*
 * Failure callback that NetQuery.onPostExecute calls, in place of INet, when errorResult is set.
 */
package by.selladex.howtodraw.lib.net;

import by.selladex.howtodraw.lib.net.lib.NetError;

public interface INetError {
	void setResult(NetError result);
}

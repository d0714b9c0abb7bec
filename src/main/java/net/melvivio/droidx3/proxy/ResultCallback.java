/*
 * Callback that receives a finished operation's Result, either a success or an ErrorResult.
 */
package net.melvivio.droidx3.proxy;

public interface ResultCallback<T> {
    void onResult(Result<T>result);
}

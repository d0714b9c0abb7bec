/*
 * Fetches the remote version for one target on its own thread, then hands the finished thread to a
 * callback.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;

public class LibraryCallThread extends Thread {

	public final BEngineLibraryHelper libraryHelper;
	public String target;
	public ThreadCallback<LibraryCallThread> callback;
	private String result;

	public String getResult() {
		return result;
	}

	public LibraryCallThread(BEngineLibraryHelper libraryHelper, String target, ThreadCallback callback) {
		this.result = null;
		this.libraryHelper = libraryHelper;
		this.target = target;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The result is stored before the callback runs, so a callback calling getResult sees it;
		// until then it is null.
		result = BEngineLibraryHelper.fetchRemoteVersion(libraryHelper, target);
		callback.notifyOfThreadComplete(this);
	}
}

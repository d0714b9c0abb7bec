/*
 * Builds one WebRequestRunner when the class loads and returns that same object to every caller.
 */
package net.melvivio.droidx3.proxy;

public class InstanceHolder {

	private static final WebRequestRunner instance = new WebRequestRunner(null);

	private InstanceHolder() {
	}

	public static WebRequestRunner getInstance() {
		return instance;
	}
}

/*
 * Exposes one DroidXController, created once at class load, as a public constant.
 */
package net.melvivio.droidx3.proxy;

public class ManagerHolder {
	public static final DroidXController instance = new DroidXController(null);

	private ManagerHolder() {
	}
}

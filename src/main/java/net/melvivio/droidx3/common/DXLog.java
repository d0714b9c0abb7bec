package net.melvivio.droidx3.common;

import android.util.Log;

/** The app's log: each call goes to android.util.Log. */
public final class DXLog {
	public static void LOGD(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void LOGE(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void LOGI(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void LOGW(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void LOGT(String tag, String msg) {
		LOGT(tag, msg, Log.DEBUG);
	}

	/** A trace line at the given priority (Log.DEBUG, Log.INFO, ...). */
	public static void LOGT(String tag, String msg, int priority) {
		Log.println(priority, tag, String.valueOf(msg));
	}

	private DXLog() { }
}

package net.melvivio.droidx3.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Util {
	/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
	public static String decode(Object text) {
		return (String) text;
	}

	/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
	public static String decodeString(Object text) {
		return (String) text;
	}

	/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
	public static String decryptString(Object text) {
		return (String) text;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private Util() { }
}

package net.melvivio.droidx3.proxy;

import android.os.Bundle;

import net.melvivio.droidx3.firebase.FirebaseHelper;

/**
 * The web part's usage events and error notes, sent through FirebaseHelper (analytics events, crash-report lines
 * and keys).
 */
public class EventLogger {
	private static final EventLogger instance = new EventLogger();
	private static final String VALUE = "value";

	public static EventLogger getInstance() {
		return instance;
	}

	public void log(String event, Bundle params) {
		logEvent(event, params);
	}

	/** An error note from the given component. */
	public void log(Object tag, String message) {
		FirebaseHelper.getInstance().crashRecordExceptionLog(String.valueOf(tag), message);
	}

	public void logEvent(String event, Bundle params) {
		FirebaseHelper.getInstance().analEvent(event, params);
	}

	public void logEvent(String event, String value) {
		Bundle params = new Bundle();
		params.putString(VALUE, value);
		logEvent(event, params);
	}

	public void logEvent(String event, int value) {
		Bundle params = new Bundle();
		params.putInt(VALUE, value);
		logEvent(event, params);
	}

	/** A key shown with the next crash report. */
	public void sendEvent(String key, String value) {
		FirebaseHelper.getInstance().crashKeyValue(key, value);
	}
}

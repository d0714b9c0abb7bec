package net.melvivio.droidx3.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.melvivio.droidx3.common.DXLog;

/**
 * The app's crash reports (Crashlytics) and usage events (Analytics).
 * FirebaseApp is set up from the app's resources (google_app_id ...); where they are empty FirebaseApp.initializeApp
 * returns null, and every report goes to the app's log only.
 */
public class FirebaseHelper {
	public static final String KEY_ENTRY_PATH_DEEPLINK = "entry_path_deeplink";
	public static final String KEY_START_SERVICE_WEBVIEW = "start_service_webview";
	public static final String KEY_START_CHECK_WEB = "start_check_web";
	public static final String KEY_START_SCAN_WEB = "start_scan_web";
	public static final String KEY_INVALID_INTENT_DEEPLINK = "invalid_intent_deeplink";

	private static final String TAG = FirebaseHelper.class.getSimpleName();
	private static volatile FirebaseHelper instance;

	private final FirebaseCrashlytics crashlytics;
	private final FirebaseAnalytics analytics;

	private FirebaseHelper(Context context) {
		FirebaseApp app = FirebaseApp.getApps(context).isEmpty() ? FirebaseApp.initializeApp(context) : FirebaseApp.getInstance();
		crashlytics = app != null ? FirebaseCrashlytics.getInstance() : null;
		analytics = app != null ? FirebaseAnalytics.getInstance(context) : null;
	}

	public static FirebaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (FirebaseHelper.class) {
				if (instance == null) {
					instance = new FirebaseHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/** The helper that the application set up in onCreate. */
	public static FirebaseHelper getInstance() {
		return instance;
	}

	/** A line in the next crash report, prefixed with the calling component. */
	public void crashLog(Context context, String message) {
		String line = context.getClass().getSimpleName() + ": " + message;
		if (crashlytics != null) {
			crashlytics.log(line);
		}
		DXLog.LOGI(TAG, line);
	}

	/** A non-fatal report. */
	public void crashRecordExceptionLog(String tag, String message) {
		if (crashlytics != null) {
			crashlytics.recordException(new Exception(tag + ": " + message));
		}
		DXLog.LOGE(tag, message);
	}

	/** A key shown with the next crash report. */
	public void crashKeyValue(String key, String value) {
		if (crashlytics != null) {
			crashlytics.setCustomKey(key, value);
		}
		DXLog.LOGD(TAG, key + "=" + value);
	}

	/** An analytics event with its parameters (may be null). */
	public void analEvent(String event, Bundle params) {
		if (analytics != null) {
			analytics.logEvent(event, params);
		}
		DXLog.LOGD(TAG, event + " " + params);
	}
}

/*
 * Activity that handles a launch intent and finishes without showing its own UI. It reads invoke
 * data, a timestamp, a domain and, on Android O or later, a site-manager flag. These come either
 * from intent extras or from the URI query. With the site-manager flag set, it registers or
 * refreshes the domain in ClientList. It then starts the local server and the DroidXWebManager
 * engine, or stops both, depending on the invoke data. handleIntent must run before the checks in
 * onCreate because it fills the fields those checks read. The static appContext set in onCreate is
 * what cancelNotification uses later.
 */
package net.melvivio.droidx3.web;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Random;

import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.manager.DroidXWebManager;
import net.melvivio.droidx3.proxy.DroidXController;
import net.melvivio.droidx3.proxy.LicenseCallback;
import net.melvivio.droidx3.proxy.WebManagerCallback;

import static net.melvivio.droidx3.core.StringLookup.lookupString;

public class DroidX3Web extends Activity {
    /**
     * Static so that dismissNotification can reach the system service without an activity
     * instance. It is only set once an instance of this activity has run onCreate in this process.
     */
    private static Context appContext;

    private String domain = "";
    private String invokeData;
    private String timestamp;

    private int[] ports = new int[]{9106, 9207, 9308, 9409, 9510};
    /**
     * Exactly one of defaultCallback or siteCallback is created by initEngine, chosen by
     * useSiteManager. stopEngine looks at defaultCallback to decide whether to fetch the engine.
     */
    private DroidXWebManager engine = null;
    private WebManagerCallback defaultCallback = null;
    private LicenseCallback siteCallback = null;
    private boolean useSiteManager = false;
    /**
     * Set when the domain was already in ClientList. onCreate then finishes without touching the
     * server or engine.
     */
    private boolean alreadyRegistered = false;

    /**
     * Public entry point for other classes to remove this activity's notification.
     */
    public static void dismissNotification() {
        cancelNotification();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns true only when the action matches, the URI and scheme are present, and the fields
     * were filled. They are filled either from extras (matching scheme plus the required key) or
     * from the query. Every other path returns false, and most of them show a toast and call
     * finish first. The site-registration step runs for both the extras and the query sources.
     */
    private boolean handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (lookupString("").equals(action)) {
                Uri uri = intent.getData();
                String scheme = intent.getScheme();
                Bundle bundle = intent.getExtras();
                if (uri != null) {
                    if (scheme != null) {
                        if (scheme.equals(lookupString("")) && bundle != null && bundle.getString(lookupString("")) != null) {
                            invokeData = bundle.getString(lookupString(""));
                            // Bundle.getLong gives 0 for a missing key, so the timestamp becomes
                            // "0" rather than null.
                            timestamp = String.valueOf(bundle.getLong(lookupString("")));
                            domain = bundle.getString(lookupString(""));
                            // Cuts the domain at the first occurrence of a looked-up separator,
                            // but only if it appears after position 0. For example, a match at
                            // index 7 keeps characters 0 to 6. A match at index 0 or no match
                            // keeps the whole domain.
                            int uriSignIndex = domain.indexOf(lookupString(""));
                            if (uriSignIndex > 0) {
                                domain = domain.substring(0, uriSignIndex);
                            }
                            // Below Android O the flag is never read and stays false, so no site
                            // registration happens. parseBoolean yields true only for "true",
                            // ignoring case.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (bundle.getString(lookupString("")) != null) {
                                    useSiteManager = Boolean.parseBoolean(bundle.getString(lookupString("")));
                                }
                            }
                            DXLog.LOGD(lookupString(""), new StringBuilder().insert(0, lookupString("")).append(invokeData).append(lookupString("")).append(timestamp).append(lookupString("")).append(domain).append(lookupString("")).append(useSiteManager).toString());

                        } else {
                            // The scheme picks the source: getQuery gives a decoded query,
                            // getEncodedQuery a raw one, and any other scheme uses the whole URI
                            // string. parseQueryString then URL-decodes the chosen text.
                            String query;
                            if (scheme.equals(lookupString(""))) {
                                query = uri.getQuery();
                            } else if (scheme.equals(lookupString(""))) {
                                query = uri.getEncodedQuery();
                            } else {
                                query = uri.toString();
                                // Drops a trailing marker by cutting at the last occurrence of a
                                // looked-up string, so only the final match is removed.
                                if (query != null && !query.isEmpty() && (query.endsWith(lookupString("")) || query.endsWith(lookupString("")))) {
                                    int index = query.lastIndexOf(lookupString(""));
                                    query = query.substring(0, index);
                                }
                            }

                            // On failure the three fields are reset to empty so that nothing from
                            // a partial parse is used, and the activity finishes.
                            if (query == null || query.isEmpty() || !parseQueryString(query)) {
                                showToastAndFinish(lookupString(""));
                                invokeData = "";
                                timestamp = "";
                                domain = "";
                                return false;
                            }
                        }

                        // A new domain gets a SiteObject with a zero check timeout, not expired,
                        // the default dialog, type 0 and manager version 1371. A known domain gets
                        // its timeout and StatusValues.LatestCheckMills reset to zero, forcing a
                        // fresh check, and is marked alreadyRegistered.
                        if (useSiteManager) {
                            SiteObject siteObject = ClientList.getSiteInfoFor(domain);
                            if (siteObject == null) {
                                SiteObject siteObjectNew = new SiteObject();
                                siteObjectNew.domain = domain;
                                siteObjectNew.latestCheckTimeout = 0L;
                                siteObjectNew.expired = false;
                                siteObjectNew.useDefaultDlg = true;
                                siteObjectNew.type = 0;
                                siteObjectNew.managerVersion = 1371;

                                ClientList.addSite(domain, siteObjectNew);
                                Log.i(lookupString(""), new StringBuilder().insert(0, lookupString("")).append(siteObjectNew.domain).toString());
                            } else {
                                siteObject.latestCheckTimeout = 0L;
                                ClientList.replace(domain, siteObject);
                                StatusValues.LatestCheckMills = 0L;
                                alreadyRegistered = true;
                                Log.i(lookupString(""), new StringBuilder().insert(0, lookupString("")).append(siteObject.domain).toString());
                            }
                        }
                        return true;
                    } else {
                        showToastAndFinish(lookupString(""));
                    }
                } else {
                    showToastAndFinish(lookupString(""));
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything that can reach cancelNotification.
        appContext = getApplicationContext();
        GlobalValues.setDXLogView(true);


        Log.i(lookupString(""), lookupString(""));

        // handleIntent may already have called finish; calling it again here only ensures the
        // activity ends.
        if (!handleIntent(getIntent())) {
            finish();
            return;
        }

        if (alreadyRegistered) {
            finish();
            return;
        }



        //특정 경우 에러처리
        if(domain.startsWith(lookupString(""))){
            // A domain that starts with a looked-up prefix is replaced by this app's package name
            // before the server and engine use it.
            domain = appContext.getPackageName();
            Log.w(lookupString(""), lookupString(""));
        }

        // Starts the controller's local server with the application context before the invokeData
        // decision, so it runs for the stop branch as well.
        DroidXController.getInstance().startLocalServer(getApplicationContext());
        if (domain.startsWith(lookupString(""))) {
            domain = appContext.getPackageName();
            Log.w(lookupString(""), lookupString(""));
        }

        // An exact match of the invoke data starts everything, with the notification on and the
        // intro off. Invoke data containing another looked-up value stops the engine and server.
        // Anything else shows a toast and returns, skipping the finish call below.
        if (lookupString("").equals(invokeData)) {
            startLocalServer();
            initEngine(true, false);

        } else if (invokeData != null && invokeData.contains(lookupString(""))) {
            stopEngine();
            stopServer();
        } else {
            showToastAndFinish(lookupString(""));
            return;
        }

        finish();
    }

    private void showToastAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * URL-decodes the whole string with a looked-up charset, splits it on a looked-up separator
     * and keeps the text after the last '=' of each matching item. For example, "k=a=b" yields
     * "b". It returns true even if no key matched, and false only when decoding throws. An unknown
     * charset or a malformed percent escape raises the caught exceptions.
     */
    private boolean parseQueryString(String data) {

        try {
            String decoded = URLDecoder.decode(data, lookupString(""));
            String[] itemList = decoded.split(lookupString(""));

            for (String item : itemList) {
                if (item.startsWith(lookupString(""))) {
                    // If a key appears more than once, the last item wins, because each match
                    // overwrites the field.
                    invokeData = item.substring(item.lastIndexOf('=') + 1);
                } else if (item.startsWith(lookupString(""))) {
                    timestamp = item.substring(item.lastIndexOf('=') + 1);
                } else if (item.startsWith(lookupString(""))) {
                    domain = item.substring(item.lastIndexOf('=') + 1);
                    int uriSignIndex = domain.indexOf(lookupString(""));
                    if (uriSignIndex > 0) {
                        domain = domain.substring(0, uriSignIndex);
                    }
                }

                // Kept outside the else-if chain, so one item can set both a field above and the
                // site-manager flag.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (item.startsWith(lookupString(""))) {
                        useSiteManager = Boolean.parseBoolean(item.substring(item.lastIndexOf('=') + 1));
                    }
                }
            }
            return true;
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            //ignore
        }
        return false;
    }

    /**
     * In a fresh activity defaultCallback is still null, so the engine singleton is fetched with
     * the application context before stopService is called on it.
     */
    private void stopEngine() {
        DXLog.LOGI(lookupString(""), lookupString(""));

        if (defaultCallback == null) {
            engine = DroidXWebManager.getInstance(getApplicationContext());
        }

        engine.stopService();
    }

    /**
     * Configures the engine only when no DroidXWebManager singleton exists yet. An existing engine
     * is reused as is, keeping the domain, callback and settings from its first setup.
     * startService runs in both cases, and StatusValues.NowInitialize is then set.
     */
    private void initEngine(boolean useNotification, boolean showIntro) {
        Log.d(lookupString(""), lookupString(""));

        if(DroidXWebManager.getInstance() == null){
            engine = DroidXWebManager.getInstance(getApplicationContext());
            engine.setNotificationUse(useNotification);
            engine.setLogView(true);
            engine.setIntroView(showIntro);
            engine.setUpdateMaxTime(5000);
            engine.setDefaultRemoveDialogMode(true);

            if(useSiteManager){
                siteCallback = new LicenseCallback(domain, this);
                engine.setDXCallbackListener(siteCallback);
            } else {
                defaultCallback = new WebManagerCallback(domain, this);
                engine.setDXCallbackListener(defaultCallback);
            }

            engine.setWebLicense(true, domain);
        } else {
            engine = DroidXWebManager.getInstance();
        }
        engine.startService();

        StatusValues.NowInitialize = true;
    }

    /**
     * Only calls keepAlive on the controller; the server itself is started in onCreate through
     * startLocalServer(Context).
     */
    private void startLocalServer() {
        DroidXController.getInstance().keepAlive(); //10초 후 작동
    }

    public static void stopServer() {
        DroidXController.getInstance().stopLocalServer();
    }

    private static void cancelNotification() {
        // The system service is fetched by a looked-up name. cancel removes only a notification
        // that was posted with the id -60876 and no tag.
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(lookupString(""));
        if (notificationManager != null) {
            notificationManager.cancel(-60876);
        }
    }
}

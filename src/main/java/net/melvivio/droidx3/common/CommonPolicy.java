package net.melvivio.droidx3.common;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.melvivio.droidx3.moduleinterface.ServiceCallback;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.sharedpreferences.PolicySP;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The service's licence policy: Policy downloads and verifies a client's signed policy, PolicySP
 * keeps what is stored. A client counts as licensed only after its signed policy was verified and
 * parsed here; until then, and after any failed check, its policy is expired.
 *
 * The server is given by settings (Java system properties): droidx.server.addr (scheme and host,
 * e.g. http://127.0.0.1 in a run) and droidx.server.port (default 443). The engine's update
 * server is reached through the same two values (BEngineHelper.loadServerConfig).
 */
public class CommonPolicy extends Policy {
    private static final String TAG = CommonPolicy.class.getSimpleName();
    public static final String SERVER_ADDR_SETTING = "droidx.server.addr";
    public static final String SERVER_PORT_SETTING = "droidx.server.port";

    private final PolicySP mPolicySP;
    private final Set<String> mLicensed = Collections.synchronizedSet(new HashSet<String>());
    private volatile String mPackageName;
    private volatile int mPolicyResult = 0;
    private volatile boolean mNotifyLoaded = false;

    public CommonPolicy(Context context) {
        super(context);
        mPolicySP = new PolicySP(appContext);
    }

    public static String getServerAddr() {
        return System.getProperty(SERVER_ADDR_SETTING, "");
    }

    public static int getPrefixPort() {
        return Integer.getInteger(SERVER_PORT_SETTING, 443);
    }

    @Override
    public String getBaseUrl() {
        String prefix = null;
        if (ServiceCallbackController.getServiceCallback() != null)
            prefix = ServiceCallbackController.getServiceCallback().onPolicyLoadGetUrlPrefixValue();
        return (prefix == null ? "" : prefix) + getServerAddr() + ":" + getPrefixPort() + "/";
    }

    /** Loads the client's policy in the background, then tells the service (onPolicyUpdatePolicyComplete). */
    public void load(String packageName) {
        mPackageName = packageName;
        mNotifyLoaded = true;
        load();
    }

    /** Loads the client's policy now; the caller reads getPolicyResult() afterwards. */
    public void setLicensePolicySP(String packageName) {
        mPackageName = packageName;
        mNotifyLoaded = false;
        load();
    }

    @Override
    public void prepareEnvironment() {
        mPolicyResult = 0;
        mLicensed.remove(mPackageName);
    }

    @Override
    public void onPolicyLoaded() {
        if (!mNotifyLoaded) {
            checkPolicy();
            return;
        }
        final String packageName = mPackageName;
        new Thread(() -> {
            checkPolicy();
            ServiceCallback callback = ServiceCallbackController.getServiceCallback();
            if (callback != null)
                callback.onPolicyUpdatePolicyComplete(packageName);
        }).start();
    }

    @Override
    public String getPolicyPath() {
        return mPackageName;
    }

    /** Reached only with a policy whose signature verified: the client is licensed once it parses. */
    @Override
    public void parseStream(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // the whole document must parse
        }
        if (mPolicyResult == 0)
            mLicensed.add(mPackageName);
    }

    @Override
    public void reportStatus(int action, String... message) {
        if (mPolicyResult == 0)
            mPolicyResult = action;
        log(Constants.PolicyLog.ERROR, action + (message.length > 0 ? " " + message[0] : ""));
    }

    @Override
    public void log(Constants.PolicyLog level, String message) {
        if (level == Constants.PolicyLog.ERROR)
            DXLog.LOGE(TAG, message);
        else
            DXLog.LOGD(TAG, message);
    }

    public int getPolicyResult() {
        return mPolicyResult;
    }

    /** The result the update step took from the policy: a failed check leaves the client expired. */
    public void setPolicyResultFromUpdate(int result) {
        mPolicyResult = result;
        if (result != 0)
            mLicensed.remove(mPackageName);
    }

    public boolean getPolicyExpired(String packageName) {
        return !mLicensed.contains(packageName) || mPolicySP.getPolicyExpired(packageName);
    }
}

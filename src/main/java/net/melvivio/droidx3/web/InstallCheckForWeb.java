package net.melvivio.droidx3.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.manager.DroidXWebManager;
import net.melvivio.droidx3.proxy.WebRequestRunner;
import net.melvivio.droidx3.util.StringDecoder;

public class InstallCheckForWeb extends Activity
{
    public static final String EXTRA_ID = StringDecoder.decode("");
    public static final String EXTRA_TIME = StringDecoder.decode("");
    public static final String EXTRA_URL = StringDecoder.decode("");
    public static final String EXTRA_MODE = StringDecoder.decode("");
    public static final String EXTRA_RESULT = StringDecoder.decode("");
    private static final String TAG = StringDecoder.decode("");
    private static final String CHARSET = StringDecoder.decode("");
    private boolean explicitMode;
    private String requestId, requestNumber, checkUrl = "";
    private boolean checkDone = false;

    private boolean handleIntent(Intent intent) {
        if(intent == null || !StringDecoder.decode("").equals(intent.getAction())) { //not valid intent
            showToast(StringDecoder.decode(""));
            return false;
        }

        //extracting intent data
        Uri uri = intent.getData(); //data over url
        String scheme = intent.getScheme();
        Bundle extra = intent.getExtras(); //data over intent object

        //exception handling
        if(uri == null || scheme == null) { //not valid intent
            showToast(uri == null ? StringDecoder.decode("") : StringDecoder.decode(""));
            return false;
        }

        if(scheme.equals(StringDecoder.decode("")) && extra != null && extra.getString(StringDecoder.decode("")) != null) { //checks by data received by intent object
            //store intent extra params
            requestId = extra.getString(StringDecoder.decode(""));
            requestNumber = String.valueOf(extra.getLong(StringDecoder.decode("")));

            checkUrl = extra.getString(StringDecoder.decode(""));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && extra.getString(StringDecoder.decode("")) != null) {
                explicitMode = Boolean.parseBoolean(extra.getString(StringDecoder.decode("")));
            }

            //logging
            DXLog.LOGD(StringDecoder.decode(""), StringDecoder.decode("") + requestId + StringDecoder.decode("") + requestNumber + StringDecoder.decode("") + checkUrl);
            return true;
        }

        String query = null;
        if(scheme.equals(StringDecoder.decode(""))) { //checks by data received by url
            query = uri.getQuery();
        } else if (scheme.equals(StringDecoder.decode(""))) { //checks by data received by url
            query = uri.getEncodedQuery();
        } else {
            query = uri.toString().trim();

            if(!query.isEmpty() && (query.endsWith(StringDecoder.decode("")) || query.endsWith(StringDecoder.decode("")))) {
                query = query.substring(0, query.lastIndexOf(StringDecoder.decode("")));
            }
        }

        if(query == null || query.isEmpty() || !parseQuery(query)) { //not valid intent
            showToast(StringDecoder.decode(""));
            requestId = "";
            requestNumber = "";
            checkUrl = "";
            return false;
        }

        return true;
    }

    private void runCheckTask(String url) {
        WebRequestRunner.getInstance().fetch(url, null);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalValues.setDXLogView(true);

        DXLog.LOGD(StringDecoder.decode(""), StringDecoder.decode("")); //logging

        if (!handleIntent(getIntent())) { //invalid intent
            finish();

            if (DroidXWebManager.getInstance() == null && ClientList.sizeOfMap() == 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            return;
        }

        if(checkUrl != null && !checkUrl.isEmpty()) { //do check with received url
            runCheckTask(checkUrl);
        }

        finish();
    }

    private boolean parseQuery(String query) {
        boolean ret = false;
        try {
            DXLog.LOGD(StringDecoder.decode(""), StringDecoder.decode("") + query);

            String[] arrParam = query.split(StringDecoder.decode(""));
            for (String param : arrParam) {
                param = URLDecoder.decode(param, StringDecoder.decode(""));
                if (param.startsWith(StringDecoder.decode(""))) {
                    requestId = param.substring(param.lastIndexOf('=') + 1);
                } else if (param.startsWith(StringDecoder.decode(""))) {
                    requestNumber = param.substring(param.lastIndexOf('=') + 1);
                } else if (param.startsWith(StringDecoder.decode(""))) {
                    checkUrl = param.substring(param.indexOf('=') + 1);

                    checkUrl.indexOf(StringDecoder.decode(""));
                }

                if (param.startsWith(StringDecoder.decode(""))) {
                    explicitMode = Boolean.parseBoolean(param.substring(param.lastIndexOf('=') + 1));
                }
            }

            ret = true;
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
        }

        return ret;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}

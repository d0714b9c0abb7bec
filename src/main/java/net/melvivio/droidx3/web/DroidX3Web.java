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

import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.apk.moduleinterface.ApkServiceCallbackController;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.core.ServiceCallbackImpl;
import net.melvivio.droidx3.core.DefaultSiteCallback;
import net.melvivio.droidx3.core.MainHandler;
import net.melvivio.droidx3.core.LocalServer;
import net.melvivio.droidx3.core.UpdateEngine;
import net.melvivio.droidx3.core.SiteCallback;

import static net.melvivio.droidx3.core.StringLookup.lookupString;

public class DroidX3Web extends Activity {
    private static ServiceCallbackImpl serviceCallback;
    private static LocalServer localServer;
    private static Context appContext;
    public static Handler mainHandler = new MainHandler(Looper.getMainLooper());

    private String domain = "";
    private String invokeData;
    private String timestamp;

    private int[] ports = new int[]{9106, 9207, 9308, 9409, 9510};
    private UpdateEngine engine = null;
    private DefaultSiteCallback defaultCallback = null;
    private SiteCallback siteCallback = null;
    private boolean useSiteManager = false;
    private boolean alreadyRegistered = false;

    public static void dismissNotification() {
        cancelNotification();
    }

    public static Context getAppContext() {
        return appContext;
    }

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
                            timestamp = String.valueOf(bundle.getLong(lookupString("")));
                            domain = bundle.getString(lookupString(""));
                            int uriSignIndex = domain.indexOf(lookupString(""));
                            if (uriSignIndex > 0) {
                                domain = domain.substring(0, uriSignIndex);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (bundle.getString(lookupString("")) != null) {
                                    useSiteManager = Boolean.parseBoolean(bundle.getString(lookupString("")));
                                }
                            }
                            DXLog.LOGD(lookupString(""), new StringBuilder().insert(0, lookupString("")).append(invokeData).append(lookupString("")).append(timestamp).append(lookupString("")).append(domain).append(lookupString("")).append(useSiteManager).toString());

                        } else {
                            String query;
                            if (scheme.equals(lookupString(""))) {
                                query = uri.getQuery();
                            } else if (scheme.equals(lookupString(""))) {
                                query = uri.getEncodedQuery();
                            } else {
                                query = uri.toString();
                                if (query != null && !query.isEmpty() && (query.endsWith(lookupString("")) || query.endsWith(lookupString("")))) {
                                    int index = query.lastIndexOf(lookupString(""));
                                    query = query.substring(0, index);
                                }
                            }

                            if (query == null || query.isEmpty() || !parseQueryString(query)) {
                                showToastAndFinish(lookupString(""));
                                invokeData = "";
                                timestamp = "";
                                domain = "";
                                return false;
                            }
                        }

                        if (useSiteManager) {
                            SiteObject siteObject = StatusValues.RegistSiteMap.get(domain);
                            if (siteObject == null) {
                                SiteObject siteObjectNew = new SiteObject();
                                siteObjectNew.domain = domain;
                                siteObjectNew.latestCheckTimeout = 0L;
                                siteObjectNew.expired = false;
                                siteObjectNew.useDefaultDlg = true;
                                siteObjectNew.type = 0;
                                siteObjectNew.managerVersion = 1371;

                                StatusValues.RegistSiteList.add(siteObjectNew);
                                StatusValues.RegistSiteMap.put(domain, siteObjectNew);
                                Log.i(lookupString(""), new StringBuilder().insert(0, lookupString("")).append(siteObjectNew.domain).toString());
                            } else {
                                StatusValues.RegistSiteList.remove(siteObject);
                                siteObject.latestCheckTimeout = 0L;
                                StatusValues.RegistSiteList.add(siteObject);
                                StatusValues.RegistSiteMap.put(domain, siteObject);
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
        appContext = this;
        GlobalValues.setDXLogView(true);


        Log.i(lookupString(""), lookupString(""));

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
            domain = appContext.getPackageName();
            Log.w(lookupString(""), lookupString(""));
        }

        if (serviceCallback == null) {
            serviceCallback = new ServiceCallbackImpl();
            ApkServiceCallbackController.setServiceCallback(serviceCallback);
        }

        if (localServer == null) {
            int port = 0;
            Random r = new Random(System.currentTimeMillis());

            int index = r.nextInt(5);
            int retry = 0;
            while (retry < 5) {
                if (index >= 5) index = 0;
                port = ports[index];
                ServerSocket ss = null;
                try {
                    ss = new ServerSocket(port);
                    break;
                } catch (IOException ex) {
                    index++;
                    retry++;
                } finally {
                    if (ss != null) {
                        try {
                            ss.close();
                        } catch (Exception e) {
                            DXLog.LOGE(lookupString(""), e.getMessage());
                            //ignore
                        }
                    }
                }
            }
            localServer = new LocalServer(getApplicationContext(), port) ;
        }
        if (domain.startsWith(lookupString(""))) {
            domain = appContext.getPackageName();
            Log.w(lookupString(""), lookupString(""));
        }

        if (lookupString("").equals(invokeData)) {
            startLocalServer();
            initEngine(true, false);

        } else if (invokeData != null && invokeData.contains(lookupString(""))) {
            runEngine();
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

    private boolean parseQueryString(String data) {

        try {
            String decoded = URLDecoder.decode(data, lookupString(""));
            String[] itemList = decoded.split(lookupString(""));

            for (String item : itemList) {
                if (item.startsWith(lookupString(""))) {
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

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (item.startsWith(lookupString(""))) {
                        useSiteManager = Boolean.parseBoolean(item.substring(item.lastIndexOf('=') + 1));
                    }
                }
            }
            return true;
        } catch (UnsupportedEncodingException ex) {
            //ignore
        }
        return false;
    }

    private void runEngine() {
        DXLog.LOGI(lookupString(""), lookupString(""));

        if (defaultCallback == null) {
            engine = UpdateEngine.create(getApplicationContext());
        }

        engine.start();
    }

    private void initEngine(boolean isSilent, boolean isForce) {
        Log.d(lookupString(""), lookupString(""));

        if(UpdateEngine.getInstance() == null){
            engine = UpdateEngine.create(getApplicationContext());
            engine.setSilent(isSilent);
            engine.setWifiOnly(true);
            engine.setForce(isForce);
            engine.setTimeout(5000);
            engine.setEnabled(true);

            if(useSiteManager){
                siteCallback = new SiteCallback(this, domain);
                engine.setSiteCallback(siteCallback);
            } else {
                defaultCallback = new DefaultSiteCallback(this, domain);
                engine.setDefaultCallback(defaultCallback);
            }

            engine.prepare(true, domain);
        } else {
            engine = UpdateEngine.getInstance();
        }
        engine.begin();

        StatusValues.NowInitialize = true;
    }

    private void startLocalServer() {
        if (!localServer.isRunning()) {
            localServer.start();
        }
        mainHandler.sendEmptyMessageDelayed(0, 10 * 1000); //10초 후 작동
    }

    public static void stopServer() {
        localServer.stop();
    }

    private static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(lookupString(""));
        if (notificationManager != null) {
            notificationManager.cancel(-60876);
        }
    }
}

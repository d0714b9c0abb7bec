/*
 * Turns an incoming deep-link Intent into the token, time and domain values that drive the DroidX
 * web service, and runs that service next to a local server. startLocalServer must run first: it
 * stores the application context used by openLaunchTarget and creates the LaunchHandler that
 * keepAlive and stopLocalServer use. handleIntent fills the link fields either from Intent extras
 * or by parsing the URI through parseQuery, and records a reason in errorMessage when it returns
 * false. startWebService then configures the shared DroidXWebManager with those values. keepAlive
 * restarts the server if needed and schedules message 0 on a background handler thread.
 */
package net.melvivio.droidx3.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Random;

import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.apk.moduleinterface.ApkServiceCallbackController;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.manager.DroidXWebManager;

public class DroidXController {
    private static final String emptyKey = "";
    private static final String emptyValue = "";
    private static final String emptyHost = "";

    /**
     * Set to true only when handleIntent, with forceCheck on, finds an existing ClientList entry
     * for the domain; otherwise it changes only through setSiteChecked.
     */
    private boolean siteChecked = false;

    /**
     * 필수 처리 기능 여부
     */
    private boolean forceCheck = false;

    /**
     * 접속처리용 변수
     */
    private LaunchHandler localServer=null;

    /**
     * A ClientCheckHandler bound to handlerThread's looper; keepAlive posts message 0 to it, and
     * stopLocalServer removes any pending ones.
     */
    private final Handler timeoutHandler;

    /**
     * DroidX3 Manager
     */
    private DroidXWebManager webManager=null;

    /**
     * 일반콜백
     */
    private WebManagerCallback normalCallback=null;

    /**
     * 필수콜백
     */
    private LicenseCallback licenseCallback=null;

    /**
     * 콜백
     */
    private WebServiceCallback webServiceCallback=null;

    /**
     * Retrieve a domain value from the parameters
     */
    private String domain = "";

    /**
     * token and appTime are null until handleIntent or parseQuery sets them. They are reset to ""
     * when parsing fails or when clear is called.
     */
    private String token;

    private String appTime;

    /**
     * Set by savePending. The parse-failure and missing-scheme branches of handleIntent, and
     * parseQuery's catch, reset it to "".
     */
    private String pendingUrl = "";

    /** The deep link as received, its request type, the page to open, its option, and why it was refused. */
    private String linkData = "";
    private String requestType = "";
    private String launchTarget;
    private String option = "";
    private String errorMessage = "";
    private String resultMessage = "";
    /**
     * The application context taken in startLocalServer; openLaunchTarget needs it, so it stays
     * null until that call.
     */
    private Context appContext;

    /**
     * A background thread started by the constructor; its looper runs timeoutHandler's messages.
     */
    private final HandlerThread handlerThread
            = new HandlerThread(HttpsFetcher.decodeString(""));

    /**
     * Creates the local server at most once. It picks one of five fixed ports, starting at a
     * random index, and probes each by binding a ServerSocket; it also registers the service
     * callback once.
     */
    public void startLocalServer(Context context) {
        appContext = context.getApplicationContext();
        // Later calls skip the probe and keep the first server; the callback registration below is
        // guarded the same way.
        if (localServer == null) {
            Log.e("", ApiEndpoints.xorDecode(""));

            ServerSocket socket = null;
            // Seeded from the clock; nextInt(5) picks a starting index from 0 to 4 into portArray.
            Random random=new Random(System.currentTimeMillis());
            int portIndex =random.nextInt(5);
            int[] portArray={9106,9207,9308,9409,9510};
            int freePort = 0;
            int failCount = 0;
            // 사용 가능한 포트를 찾을 때까지 최대 5번 시도
            while (failCount < 5) {
                // Wrapping the index lets five tries cover each port once. For example, a start of
                // 3 tries 9409, 9510, 9106, 9207 and 9308 in that order.
                if(portIndex>=5){
                    portIndex=0;
                }
                freePort=portArray[portIndex];

                try {
                    // A successful bind ends the loop, but the finally below still closes this
                    // probe socket, so the port is free for LaunchHandler to bind. If all five
                    // binds fail, freePort holds the last port tried.
                    socket = new ServerSocket(freePort);
                    break;
                } catch (IOException e) {
                    ++failCount;
                    ++portIndex;
                } finally {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception e) {
                        Log.e("", e.getMessage());
                    }
                }
            }
            localServer = new LaunchHandler(context, freePort);
        }

        // Registers a single WebServiceCallback with ApkServiceCallbackController, on the first
        // call only.
        if (webServiceCallback == null) {
            webServiceCallback = new WebServiceCallback();
            ApkServiceCallbackController.setServiceCallback(webServiceCallback);
        }
    }

    /**
     * 로컬 서버 종료하는 함수
     */
    public void stopLocalServer() {
        // Needs startLocalServer to have run, because localServer is null before it. Removing
        // message 0 cancels any timeout message that keepAlive scheduled.
        localServer.halt();
        timeoutHandler.removeMessages(0);
    }

    /**
     * 서비스 시작 함수
     * @param hasNotification remote notification 여부
     * @param hasLogo         시작 로고를 보여줄 지의 여부
     */
    public void startWebService(boolean hasNotification, boolean hasLogo, Context context) {
        Log.d("", ApiEndpoints.xorDecode(""));

        // Builds and configures the manager only when none exists and a context is given.
        // Otherwise the existing instance is reused and only gets a new callback listener.
        if (DroidXWebManager.getInstance() == null && context != null) {
            webManager = DroidXWebManager.getInstance(context);
            webManager.setNotificationUse(hasNotification);
            // The log view is turned on only when the domain from the link equals this app's
            // package name.
            webManager.setLogView(
                    domain.equals(context.getPackageName())

            );
            webManager.setIntroView(hasLogo);

            webManager.setUpdateMaxTime(5000);

            //default dialog callback
            webManager.setDefaultRemoveDialogMode(true);

            // 강제업데이트 처리
            if (forceCheck) {
                // forceCheck picks LicenseCallback, otherwise WebManagerCallback. Both take the
                // current domain, so handleIntent should run first for them to see the link's
                // domain.
                licenseCallback = new LicenseCallback(domain,context);
                webManager.setDXCallbackListener(licenseCallback);
            } else {
                normalCallback = new WebManagerCallback(domain,context);
                webManager.setDXCallbackListener(normalCallback);
            }

            // Enables the web license for the parsed domain; the reuse path below does not repeat
            // this call.
            webManager.setWebLicense(true, domain);
        } else {
            // Manager 생성되어 있을 경우
            webManager = DroidXWebManager.getInstance();
            // 강제업데이트 처리
            if (forceCheck) {
                licenseCallback = new LicenseCallback(domain,context);
                webManager.setDXCallbackListener(licenseCallback);
            } else {
                normalCallback = new WebManagerCallback(domain,context);
                webManager.setDXCallbackListener(normalCallback);
            }
        }
        // Set before startService, whose return value goes into the log line.
        StatusValues.NowInitialize = true;
        DXLog.LOGT(
                ""
                , HttpsFetcher.decodeString("") + webManager.startService()



        );
    }


    /**
     * Parses a URL-encoded query of name=value pairs into token, appTime, domain and, on Android
     * 8.0 and later, forceCheck. It returns false, after clearing pendingUrl, when decoding or
     * splitting throws.
     */
    private boolean parseQuery(String query) {
        try {
            // URLDecoder throws IllegalArgumentException on a malformed percent escape, which
            // lands in the catch below.
            query = URLDecoder.decode(query, HttpsFetcher.decodeString(""));

            // split takes a regex, so a bad pattern throws PatternSyntaxException; that is an
            // IllegalArgumentException and is caught below as well.
            String[] params = query.split(ApiEndpoints.xorDecode(""));
            for (String param : params) {
                // Each value is what follows the last '=' in the pair, so "k=a=b" yields "b", and
                // a pair with no '=' yields the whole pair.
                if (param.startsWith(HttpsFetcher.decodeString("")))//Id 가져오기
                    token = param.substring(param.lastIndexOf('=') + 1);
                else if (param.startsWith(ApiEndpoints.xorDecode("")))//Time 가져오기
                    appTime = param.substring(param.lastIndexOf('=') + 1);
                else if (param.startsWith(HttpsFetcher.decodeString("")))//Domain 가져오기
                {
                    domain = param.substring(param.lastIndexOf('=') + 1);
                    // Cuts the domain at the first occurrence of the separator when that
                    // occurrence is past index 0. For example, a separator at index 5 keeps the
                    // first five characters; a separator at index 0, or none at all, leaves the
                    // domain unchanged.
                    int secondSlash=domain.indexOf(ApiEndpoints.xorDecode(""));
                    if(secondSlash>0){
                        domain=domain.substring(0,secondSlash);
                    }

                }
                // This test runs for each pair, separately from the chain above, but only on API
                // 26 and later; on older versions forceCheck keeps its previous value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//8.0 이상에서만 파라미터를 가져옴.
                {
                    if (param.startsWith(HttpsFetcher.decodeString("")))
                        forceCheck = Boolean.parseBoolean(param.substring(param.lastIndexOf('=') + 1));
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            // 정보가 잘못 됐을 시 URL Clear.
            pendingUrl = "";
            return false;
        }

        return true;
    }

    /**
     * Returns true when the link was read, and false with errorMessage set otherwise. Fields from
     * an earlier call stay in place unless they are overwritten here or reset by clear.
     */
    public boolean handleIntent(Intent intent) {

        Uri data = intent.getData();
        String scheme    = intent.getScheme();
        Bundle bundle=intent.getExtras();
        // linkData is recorded before any check, so savePending can keep it even when reading
        // fails. errorMessage is reset for this call.
        linkData = data != null ? data.toString() : "";
        errorMessage = "";


        if (data != null && scheme!=null) {
            // Extras path: used when the scheme matches and the extras carry the marker key.
            // Values come straight from the Bundle instead of the URI.
            if (scheme.equals(HttpsFetcher.decodeString(""))&&
                    bundle!=null&&
                    bundle.getString(ApiEndpoints.xorDecode(""))!=null){
                token=bundle.getString(HttpsFetcher.decodeString(""));
                // Bundle.getLong returns 0 for a missing key, so appTime becomes "0" in that case.
                appTime=String.valueOf(bundle.getLong(ApiEndpoints.xorDecode("")));
                domain=bundle.getString(HttpsFetcher.decodeString(""));
                // type and option default to "", while target may be null.
                requestType = bundle.getString("type", "");
                launchTarget = bundle.getString("target");
                option = bundle.getString("option", "");
                // A missing domain ends here with keyEmptyMessage; the values just read from the
                // extras stay in place.
                if(domain==null){
                    errorMessage = DxConstants.keyEmptyMessage;
                    return false;
                }

                int secondSlash=domain.indexOf(ApiEndpoints.xorDecode(""));
                if(secondSlash>0){
                    domain=domain.substring(0,secondSlash);
                }
                // As in parseQuery, forceCheck is read only on API 26 and later, so older versions
                // keep the previous value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//8.0 이상에서만 파라미터를 가져옴.
                {
                    if (bundle.getString(HttpsFetcher.decodeString(""))!=null){
                        forceCheck=Boolean.parseBoolean(bundle.getString(ApiEndpoints.xorDecode("")));
                    }
                }
                Log.d("",HttpsFetcher.decodeString("")
                        + token
                        + ApiEndpoints.xorDecode("")
                        + appTime
                        + HttpsFetcher.decodeString("")
                        + domain
                        + ApiEndpoints.xorDecode("")
                        + forceCheck

                        );
            }else {
                String path;
                // For the matching scheme only the query part is parsed, and getQuery may return
                // null. Any other scheme parses the whole URI string, cut at the last marker when
                // it ends with either of two suffixes.
                if (scheme.equals(HttpsFetcher.decodeString(""))) {
                    path = data.getQuery();
                } else {
                    path = data.toString();

                    // 지정된 접미사로 끝나면 잘라냄
                    if (!path.isEmpty() && (path.endsWith(ApiEndpoints.xorDecode("")) || path.endsWith(HttpsFetcher.decodeString(""))))
                        path = path.substring(0, path.lastIndexOf(ApiEndpoints.xorDecode("")));
                }

                // The null and empty tests run before parseQuery. The message follows the same
                // order: null gives queryNullMessage, "" gives queryEmptyMessage, and a failed
                // parse gives encodingErrorMessage.
                if (path == null || path.isEmpty() || !parseQuery(path)) {
                    errorMessage = path == null ? DxConstants.queryNullMessage
                            : path.isEmpty() ? DxConstants.queryEmptyMessage : DxConstants.encodingErrorMessage;
                    // 정보가 잘못 됐을 시 URL Clear.
                    pendingUrl = "";
                    // Clears the link values so the getters do not return ones left from an
                    // earlier link.
                    token = "";
                    appTime = "";
                    domain = "";
                    return false;
                }
            }



            // With forceCheck on, a new domain gets a ClientList entry with defaults (type 0,
            // manager version 1371, default dialog on, not expired, last-check timeout 0). For a
            // known domain, the last-check timeout and StatusValues.LatestCheckMills are set to 0
            // and siteChecked becomes true.
            if (forceCheck) {
                SiteObject WebVo = ClientList.getSiteInfoFor(domain);
                if (WebVo == null) {
                    WebVo = new SiteObject();
                    WebVo.setDomain(domain);
                    WebVo.setLatestCheckTimeout(0L);
                    WebVo.setExpired(false);
                    WebVo.setUseDefaultDlg(true);
                    WebVo.setType(0);
                    WebVo.setManagerVersion(1371);
                    ClientList.addSite(domain, WebVo);
                    Log.i("",HttpsFetcher.decodeString("")
                            + WebVo.getDomain());
                } else {
                    WebVo.setLatestCheckTimeout(0L);
                    ClientList.replace(domain, WebVo);
                    StatusValues.LatestCheckMills = 0L;
                    siteChecked = true;

                    Log.i("",ApiEndpoints.xorDecode("")
                            + WebVo.getDomain());

                }
            }
        } else {
            // Reached when the Intent has no data URI or no scheme.
            errorMessage = DxConstants.urlSchemeNullMessage;
            pendingUrl = "";
            return false;
        }
        return true;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getLaunchTarget() {
        return launchTarget;
    }

    public String getOption() {
        return option;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The last site key check's answer ("" until one has come back). */
    public String getResultMessage() {
        return resultMessage;
    }

    /** Whether the last policy update found the site expired. */
    public boolean getUpdateState() {
        return StatusValues.LaunchSiteExpired;
    }

    /** Keeps the link to be served once the service is up. */
    public void savePending() {
        pendingUrl = linkData;
    }

    /**
     * Resets the link fields; launchTarget goes back to null, not "". errorMessage, resultMessage,
     * forceCheck and siteChecked keep their values.
     */
    public void clear() {
        linkData = "";
        pendingUrl = "";
        token = "";
        appTime = "";
        domain = "";
        requestType = "";
        launchTarget = null;
        option = "";
    }

    /** The site key check: asks the key server about the link's key. */
    public void startCheck() {
        // The fetch is asynchronous: resultMessage changes only when the callback runs, so
        // getResultMessage right after this call can still return the previous answer.
        WebRequestRunner.getInstance().fetch(ApiEndpoints.START_CHECK_PATH + token, result -> {
            if (result instanceof SuccessResult) {
                resultMessage = String.valueOf(((SuccessResult<Boolean>) result).getValue());
            } else if (result instanceof ErrorResult) {
                // String.valueOf turns a null exception message into the text "null".
                resultMessage = String.valueOf(((ErrorResult<Boolean>) result).getError().getMessage());
            }
        });
    }

    /**
     * Each scan sets its StatusValues flag before starting, and it needs the manager instance to
     * exist already.
     */
    public void startScan() {
        StatusValues.NowMalwareCheck = true;
        DroidXWebManager.getInstance().runMalwareScan();
    }

    public void startAltScan() {
        StatusValues.NowRootingCheck = true;
        DroidXWebManager.getInstance().runRootingCheck();
    }

    public void openLaunchTarget(String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from the
        // application context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }


    public String getAppTime() {
        return appTime;
    }

    /**
     *  Getter 함수
     */
    public String getDomain() {
        return domain;
    }

    public String getToken() {
        return token;
    }

    public String getPendingUrl() {
        return pendingUrl;
    }
    public boolean isSiteChecked() {
        return siteChecked;
    }

    /**
     *  Setter 함수
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSiteChecked(boolean siteChecked) {
        this.siteChecked = siteChecked;
    }

    /**
     *  강제 업데이트 여부를 가져옴
     */
    public boolean isForceCheck() {
        return forceCheck;
    }

    /**
     * 강제 업데이트 여부를 설정
     */
    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }

    /**
     * 단일객체
     */
    public static DroidXController getInstance() {
        // ManagerHolder supplies the one shared instance.
        return ManagerHolder.instance;
    }

    /**
     * The thread must be started before getLooper is called: getLooper waits until a started
     * thread has prepared its looper.
     */
    private DroidXController() {
        handlerThread.start();
        timeoutHandler = new ClientCheckHandler(this,handlerThread.getLooper());
    }

    public DroidXController(ClientCheckHandler handler) {
        this();
    }

    /**
     * Needs startLocalServer to have run first. Message 0 is scheduled only when none is pending,
     * so repeated calls do not stack messages.
     */
    public void keepAlive() {
        if (!localServer.isServerRunning()) {
            localServer.startServer();
        }
        if (!timeoutHandler.hasMessages(0)) {
            timeoutHandler.sendEmptyMessageDelayed(0, DxConstants.shortTimeoutMs);
        }

    }

    /**
     * Falls back to getting the manager from the context when startWebService never set it.
     */
    public void stopService(Context context) {
        Log.i("", ApiEndpoints.xorDecode(""));
        if (webManager == null) {
            webManager = DroidXWebManager.getInstance(context);
        }
        webManager.stopService();
    }


    // XOR-decodes the text from the end
    public static String decodeText(Object s){
        // Every character is XORed with the same key, 0xb, walking from the end two at a time. The
        // output therefore has the input's length, applying it twice restores the text, and ""
        // gives "". A non-String argument fails the cast.
        String intermit;
        intermit = (String) s;
        int length=intermit.length();
        char[] q=new char[length];
        int i=length-1;
        while (i>=0){
            char c=intermit.charAt(i);
            int next=i-1;
            q[i]=(char)(c^0xb);
            if(next<0)break;
            i-=2;
            q[next]=(char)(intermit.charAt(next)^0xb);
        }
        return new String(q);
    }


}

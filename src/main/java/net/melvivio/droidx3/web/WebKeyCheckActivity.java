/*
 * Handles one incoming intent per launch and finishes itself within onCreate on every path, so it
 * never stays on screen. When the intent's action matches the expected value, the DroidXController
 * singleton validates it. A valid link starts the local server and sends entry-path analytics. It
 * then initializes the web service, requests notification permission, or runs an update, and
 * finally dispatches on the request type. An invalid link, or an intent with another action, is
 * written to the crash log and shown as a toast.
 */
package net.melvivio.droidx3.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.extension.FirebaseBundleExtensionKt;
import net.melvivio.droidx3.firebase.FirebaseHelper;
import net.melvivio.droidx3.manager.DroidXWebManager;
import net.melvivio.droidx3.internal.ConstantStrings;
import net.melvivio.droidx3.internal.ObjectStrings;
import net.melvivio.droidx3.proxy.DroidXController;

/**
 * 딥링크로 유입된 intent를 파싱하고 요청된 웹 액션을 실행하는 Activity.
 */
public class WebKeyCheckActivity extends Activity {

    public static final String EMPTY_STRING = "";

    /**
     * Packs the link URI with the controller's request type, update state, result message and
     * domain into the entry-path analytics bundle. A null URI becomes the empty string. It must
     * run after handleIntent has filled in the controller.
     */
    private Bundle buildEntryPathBundle(DroidXController dlh, Uri intentData) {
        Bundle bundle = new Bundle();
        FirebaseBundleExtensionKt.putEntryPathInstallCheck(
            bundle,
            intentData != null ? intentData.toString() : EMPTY_STRING,
            dlh.getRequestType(),
            dlh.getUpdateState(),
            null,
            dlh.getResultMessage(),
            dlh.getDomain(),
            EMPTY_STRING,
            1827
        );
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalValues.setDXLogView(true);
        DXLog.LOGD(EMPTY_STRING, ObjectStrings.decode((Object) ""));

        // Window setup runs before the intent is inspected, so it applies on every launch.
        configureWindow();

        // 파라미터 파싱
        Intent intent = getIntent();
        // The constant sits on the left of equals, so a null action gives false instead of
        // throwing.
        if (intent != null && ConstantStrings.decode("").equals(intent.getAction())) {
            // 딥링크 데이터 판별 유틸클래스
            DroidXController dlh = DroidXController.getInstance();
            if (dlh.handleIntent(getIntent())) {
                // DeepLink or AppLinks 로 유입되었다면 함수 실행
                dlh.startLocalServer(getApplicationContext());
                dlh.keepAlive();

                // 유입 경로 통계 분석 전송
                Bundle entryPathBundle = buildEntryPathBundle(dlh, getIntent().getData());
                FirebaseHelper.getInstance().analEvent(FirebaseHelper.KEY_ENTRY_PATH_DEEPLINK, entryPathBundle);

                // A domain that starts with this fixed prefix is replaced by the app's package
                // name, and that name is what runUpdate below receives.
                if (dlh.getDomain().startsWith(ConstantStrings.decode(""))) {
                    dlh.setDomain(getPackageName());
                    Log.w(EMPTY_STRING, "");
                }

                FirebaseHelper.getInstance().analEvent(FirebaseHelper.KEY_START_SERVICE_WEBVIEW, null);
                // If the manager is missing or chkProc fails, the link is saved with savePending
                // and the service is started. The second startWebService argument is true only
                // when the option is empty. Otherwise, on API 33 and above with notifications
                // disabled, permission is requested instead. Otherwise runUpdate runs.
                // NowInitialize is set only in the first and last branches.
                if (DroidXWebManager.getInstance() == null || !DroidXWebManager.getInstance().chkProc()) {
                    // 초기화되지 않은 상태: 유입된 데이터를 보존하고 초기화를 수행한다.
                    dlh.savePending();
                    StatusValues.NowInitialize = true;
                    dlh.startWebService(true, dlh.getOption().equals(EMPTY_STRING), getApplicationContext());
                } else if (Build.VERSION.SDK_INT >= 33
                        && !NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
                    // 알림 권한이 없으면 권한 요청
                    DroidXWebManager.getInstance().getGrantNotificationPermission();
                } else {
                    StatusValues.NowInitialize = true;
                    DroidXWebManager.getInstance().runUpdate(dlh.getDomain());
                }

                // 리퀘스트 파라미터 값에 따라 액션 처리
                DXLog.LOGD(EMPTY_STRING, ObjectStrings.decode((Object) "") + dlh.getRequestType());
                // Actions run only when a launch target is non-null and non-empty. Request types
                // are compared in order, and the first match wins. A type that matches none of
                // them does nothing and falls through to finish.
                if (dlh.getLaunchTarget() != null && !dlh.getLaunchTarget().isEmpty()) {
                    if (dlh.getRequestType().equals(ConstantStrings.decode(""))) {
                        FirebaseHelper.getInstance().analEvent(FirebaseHelper.KEY_START_CHECK_WEB, null);
                        dlh.startCheck();
                    } else if (dlh.getRequestType().equals(ObjectStrings.decode((Object) ""))) {
                        // Unlike the check request, both scan variants require the manager to
                        // exist and chkProc to pass. If not, the activity finishes at once and the
                        // scan is skipped.
                        if (DroidXWebManager.getInstance() == null || !DroidXWebManager.getInstance().chkProc()) {
                            finish();
                            return;
                        }
                        FirebaseHelper.getInstance().analEvent(FirebaseHelper.KEY_START_SCAN_WEB, null);
                        dlh.startScan();
                    } else if (dlh.getRequestType().equals(ConstantStrings.decode(""))) {
                        if (DroidXWebManager.getInstance() == null || !DroidXWebManager.getInstance().chkProc()) {
                            finish();
                            return;
                        }
                        FirebaseHelper.getInstance().analEvent(FirebaseHelper.KEY_START_SCAN_WEB, null);
                        dlh.startAltScan();
                    } else if (dlh.getRequestType().equals(ObjectStrings.decode((Object) ""))) {
                        dlh.openLaunchTarget(dlh.getLaunchTarget());
                    }
                } else {
                    showToast(ConstantStrings.decode(""));
                }

            } else {
                // 유효하지 않은 딥링크
                String errorMessage = dlh.getErrorMessage();
                // The error text is appended to the invalid-deeplink key for the crash record. The
                // controller is then cleared and its service stopped.
                FirebaseHelper.getInstance().crashRecordExceptionLog(getClass().getSimpleName(), FirebaseHelper.KEY_INVALID_INTENT_DEEPLINK + ObjectStrings.decode((Object) "") + errorMessage);
                showToast(errorMessage);
                dlh.clear();
                dlh.stopService(getApplicationContext());
            }
            // Both the valid and invalid link paths end here, apart from the early returns above,
            // which finish on their own.
            finish();
        } else {
            // 예외처리: 처리 대상 액션이 아닌 intent
            FirebaseHelper.getInstance().crashRecordExceptionLog(getClass().getSimpleName(), FirebaseHelper.KEY_INVALID_INTENT_DEEPLINK + ObjectStrings.decode((Object) ""));
            showToast(ConstantStrings.decode(""));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DXLog.LOGT(getClass().getName(), ObjectStrings.decode((Object) ""));
    }

    private void configureWindow() {
        // Lays content behind transparent system bars. Clearing FLAG_TRANSLUCENT_STATUS and adding
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the transparent colors take effect. The layout
        // flags extend content under both bars while keeping insets stable.
        Window win = getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.setStatusBarColor(Color.TRANSPARENT);
        win.setNavigationBarColor(Color.TRANSPARENT);
        win.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void showToast(String message) {
        // Toasts are system-displayed, so the message still appears even though finish() follows
        // immediately.
        Toast.makeText(WebKeyCheckActivity.this, message, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Shows a permission prompt screen chosen by the DX_ACTION extra: actions 8 and 43 ask for
 * notification permission, 17 asks for storage access, and a button tap issues the request. A
 * permission result or a returning settings screen finishes the activity. The awaitingResult flag
 * marks when a system dialog or settings screen is expected to cover this activity, so onStop and
 * onWindowFocusChanged can tell that apart from the user leaving, which either relaunches through
 * TaskResetLauncherActivity or finishes. When the window detaches, the notification handler thread
 * is stopped, DroidXApkService is marked complete, and the extras are reported to the service
 * callback.
 */
package net.melvivio.droidx3.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import net.melvivio.d3o.notification.ApkConstants;
import net.melvivio.droidx3.apk.ApkCommonCallback;
import net.melvivio.droidx3.apk.DroidXApkService;
import net.melvivio.droidx3.apk.NotificationHandler;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk_service.R;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class CheckPermissionActivity extends BaseActivity {
    private Bundle extras;
    private ConstraintLayout rootLayout;

    /**
     * Request codes for the permission and settings requests; both result handlers finish
     * regardless of which code comes back.
     */
    private final int notificationRequestCode = 111;
    private final int storageRequestCode = 101;
    private final int legacyPermissionRequestCode = 100;

    private final String constLabel = SiteObject.decodeString("");
    private final String voidLabel = SiteObject.decodeString("");
    private final String gotoLabel = SiteObject.decodeString("");
    private final String elseLabel = SiteObject.decodeString("");
    private final String nullLabel  = SiteObject.decodeString("");

    /**
     * Keeps the button listeners from starting a request while one is being issued; each request
     * method sets it on entry, and it is cleared after dispatch in some branches or when a result
     * arrives.
     */
    private boolean permissionRequestPending = false;
    /**
     * True while a system dialog or settings screen is expected to cover this activity, so losing
     * focus or stopping during that time does not finish or relaunch it.
     */
    private boolean awaitingResult = false;

    /**
     * Background thread that runs the NotificationHandler; startNotificationHandler replaces it
     * and onDetachedFromWindow quits it.
     */
    public HandlerThread handlerThread = null;
    private Handler messageHandler = null;
    public NotificationHandler.ResultCallback resultCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();

        // If the prompt layout cannot be resolved by name, the else branch logs and finishes
        // without showing anything.
        int contentViewId = getResources().getIdentifier(
                SiteObject.decodeString(""), SiteObject.decodeString(""), getPackageName());
        if (contentViewId != 0) {
            setContentView(contentViewId);

            // 상태바 투명하게 설정
            setTransparentStatusBar();

            // Edge-to-Edge 지원 설정
            this.rootLayout = findViewById(findResourceId(SiteObject.decodeString("")));
            // Only the bottom system-bar inset becomes padding, so content runs under the
            // transparent status bar but stays above the navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                rootLayout.setPadding(0, 0, 0, systemBars.bottom);
                return insets;
            });

            int dxAction = 0;

            // Without extras, dxAction stays 0, which matches no case below, so the layout shows
            // with no button behaviour.
            if (extras != null) {
                dxAction = extras.getInt(Constants.DX_ACTION);
            }

            DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString("") + ApkConstants.ApkActionConst.getActionName(dxAction) );

            int btnID = getResources().getIdentifier(
                    SiteObject.decodeString(""), SiteObject.decodeString(""), getPackageName());
            Button actionBtn = findViewById(btnID);

            switch (dxAction) {
                case 8:
                case 43:

                    final TextView textView = findViewById(getResources().getIdentifier(
                            SiteObject.decodeString(""), SiteObject.decodeString(""), getPackageName()));
                    if(textView != null)
                        textView.setText(HtmlCompat.fromHtml(getString(R.string.droidx_notification_perm_activity_Message), HtmlCompat.FROM_HTML_MODE_LEGACY));

                    final TextView textTitle = findViewById(getResources().getIdentifier(
                            SiteObject.decodeString(""), SiteObject.decodeString(""), getPackageName()));
                    if(textTitle != null)
                        textTitle.setText(getResources().getString(R.string.dx_notification_permission));

                    if (actionBtn != null) {
                        // A copy is needed because the lambda can capture only an effectively
                        // final local, and dxAction is reassigned above.
                        final int finalDxAction = dxAction;
                        actionBtn.setOnClickListener(v -> {
                            DXLog.LOGT(getClass().getName(),SiteObject.decodeString("") + permissionRequestPending);
                            if (!permissionRequestPending) {
                                // For action 8 the handler was already started in onCreate; for 43
                                // it starts only on the tap, before the request.
                                if (finalDxAction != 8) {
                                    startNotificationHandler();
                                }
                                
                                // Request permission or open settings
                                requestNotificationPermission();
                            }
                        });
                    }

                    // Action 43 is rewritten to 44 in the extras bundle, and that bundle is later
                    // sent with the handler message and to onPermitionCheckUIFinished.
                    if (dxAction == 8) {
                        startNotificationHandler();
                    } else
                        extras.putInt(Constants.DX_ACTION, 44);
                    break;

                case 17: {

                    final TextView storageDescText = findViewById(getResources().getIdentifier(
                            SiteObject.decodeString(""), SiteObject.decodeString(""), getPackageName()));
                    if(storageDescText != null)
                        storageDescText.setText(HtmlCompat.fromHtml(getString(R.string.dx_permission_desc), HtmlCompat.FROM_HTML_MODE_LEGACY));

                    final TextView storageTitleText = findViewById(getResources().getIdentifier(
                            SiteObject.decodeString(""), SiteObject.decodeString(""), getPackageName()));
                    if(storageTitleText != null)
                        storageTitleText.setText(getResources().getString(R.string.dx_storage_permission));
                    if (actionBtn != null) {
                        actionBtn.setOnClickListener(v -> {
                            if (!permissionRequestPending) {
                                // 버튼 클릭 시 권한 요청 로직 실행
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestStoragePermission();
                                }
                            }
                        });
                    }
                    break;
                }
            }// end switch
        } else {
            DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));
            finish();
        }
    }

    /**
     * Creates resultCallback, which finishes the activity when the handler reports back. It quits
     * any earlier thread so repeated calls leave one running, starts a new background
     * HandlerThread, and posts message 0 carrying the extras to a NotificationHandler on that
     * thread's looper.
     */
    private void startNotificationHandler() {
        resultCallback = finishResult -> {
            DXLog.LOGT(CheckPermissionActivity.this.getLocalClassName(),SiteObject.decodeString("") + finishResult);
            finish();
        };

        if (handlerThread != null) handlerThread.quit();
        HandlerThread notificationUIThread = new HandlerThread(SiteObject.decodeString(""), Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread = notificationUIThread;
        notificationUIThread.start();

        messageHandler = new NotificationHandler(notificationUIThread.getLooper(), resultCallback, getApplicationContext());

        Message uiHandlerMessage = new Message();
        uiHandlerMessage.what = 0;
        uiHandlerMessage.setData(extras);
        DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));
        messageHandler.sendMessage(uiHandlerMessage);
    }

    /**
     * On API 30 (R) and later, all-files access is checked with isExternalStorageManager: if it is
     * already held, the check is marked complete and the activity finishes; otherwise a settings
     * screen for this package opens and its return lands in onActivityResult. Before R, two
     * runtime permissions must both be granted, and if either is missing both are requested
     * together and answered in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        permissionRequestPending = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                DroidXApkService.setPermissionCheckComplete(true);
                finish();        // 권한 이미 있음
            } else {
                // 권한 요청
                Intent intent = new Intent(SiteObject.decodeString(""));
                intent.setData(Uri.fromParts(SiteObject.decodeString(""), getPackageName(), null));
                this.awaitingResult = true;
                startActivityForResult(intent, storageRequestCode);
            }
        } else {
            if (checkSelfPermission(SiteObject.decodeString(""))
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(SiteObject.decodeString(""))
                    == PackageManager.PERMISSION_GRANTED) {
                // 권한 이미 있음
                finish();

            } else {
                this.awaitingResult = true;
                requestPermissions(
                        new String[]{
                                SiteObject.decodeString(""),
                                SiteObject.decodeString("")
                        }, legacyPermissionRequestCode);
            }
        }

        // Cleared once the request has been dispatched; from then on, awaitingResult rather than
        // this flag tracks the wait.
        permissionRequestPending = false;
    }

    /**
     * Any returning settings screen ends the flow. Both flags are reset, and the activity finishes
     * whatever the request code or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        permissionRequestPending = false;
        this.awaitingResult = false;

        DXLog.LOGT(CheckPermissionActivity.this.getLocalClassName(),SiteObject.decodeString("") + requestCode);

        // 공통 처리: 액티비티 종료
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));

        // Stopping while not finishing and with no expected result leads, after 300 ms, to
        // TaskResetLauncherActivity starting with the same extras. It is started from the
        // application context, which requires FLAG_ACTIVITY_NEW_TASK.
        if (!isFinishing() && !this.awaitingResult) {
            DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(getApplicationContext(), TaskResetLauncherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(extras);
                getApplicationContext().startActivity(intent);
            }, 300); // 300ms 정도 여유를 주고 시작
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The log call comes after super.finish, so it runs only once finishing has been
        // requested.
        DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionRequestPending = false;
        this.awaitingResult = false;


        // Grant results are only logged, and the activity finishes whether permission was granted
        // or denied. An empty array, as when the request is interrupted, finishes without logging.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));
            } else {
                DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));
            }
        }

        // 공통 처리: 액티비티 종료
        finish();
    }

    @Override
    public void onDetachedFromWindow() {
        DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));
        super.onDetachedFromWindow();

        // 닫는 액티비티를 모든 이벤트큐에서 먼저 제거한다.
        if (messageHandler != null) {
            // Queued messages are removed before the thread quits, so no pending work runs after
            // the window is gone. messageHandler is non-null only after startNotificationHandler,
            // which also set handlerThread.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;

            handlerThread.quit();
        }

        // This runs on every detach, so the service is marked complete and receives the final
        // extras (with 43 already rewritten to 44) whether or not permission was granted.
        DroidXApkService.setPermissionCheckComplete(true);

        ApkCommonCallback callback = (ApkCommonCallback) ServiceCallbackController.getServiceCallback();

        callback.onPermitionCheckUIFinished( extras );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DXLog.LOGT(SiteObject.decodeString(""),SiteObject.decodeString(""));
    }

    /**
     * On API 33 (TIRAMISU) and later, notification permission is a runtime permission. If it is
     * already granted the activity finishes; when a rationale is due, the notification settings
     * screen opens instead of the dialog; otherwise the system dialog is requested. Below 33 the
     * app details settings screen opens.
     */
    private void requestNotificationPermission() {
        permissionRequestPending = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(SiteObject.decodeString(""))
                    == PackageManager.PERMISSION_GRANTED) {
                // Permission already granted
                finish();
            } else {
                if (shouldShowRequestPermissionRationale(SiteObject.decodeString(""))) {
                    // Try to open notification settings directly first
                    openNotificationSettings();
                } else {
                    // Request permission
                    awaitingResult = true;
                    requestPermissions(
                            new String[]{SiteObject.decodeString("")},
                            notificationRequestCode
                    );
                    // Cleared right after the dialog is requested; on the settings branches it
                    // stays true until onActivityResult clears it.
                    permissionRequestPending = false;
                }
            }
        } else {
            // For versions before API 33, open app settings
            openAppDetailsSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DXLog.LOGT(SiteObject.decodeString(""), SiteObject.decodeString(""));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DXLog.LOGT(SiteObject.decodeString(""), SiteObject.decodeString("") + hasFocus + SiteObject.decodeString("") + awaitingResult);
        
        // Losing focus while no request is outstanding finishes the activity. While awaitingResult
        // is true, a dialog or settings screen can take focus without closing this screen.
        if (!this.awaitingResult && !hasFocus && !isFinishing()) {
            this.awaitingResult = false;
            finish();
        }
    }

    /**
     * awaitingResult is set before the start, so the focus loss and onStop caused by the settings
     * screen neither finish nor relaunch the activity. If the start throws a RuntimeException,
     * such as when no activity handles the intent, it falls back to the app details screen.
     */
    private void openNotificationSettings() {
        this.awaitingResult = true;
        
        try {
            Intent intent = new Intent(SiteObject.decodeString(""))
                    .putExtra(SiteObject.decodeString(""), getPackageName());
            startActivityForResult(intent, notificationRequestCode);
        } catch (RuntimeException e) {
            DXLog.LOGT(getLocalClassName(), SiteObject.decodeString("") + e.getMessage());
            openAppDetailsSettings();
        }
    }

    /**
     * Besides opening app details settings, this starts the notification handler again, replacing
     * any thread already running. If the start fails, the activity finishes, and
     * onDetachedFromWindow still reports completion.
     */
    private void openAppDetailsSettings() {
        this.awaitingResult = true;

        try {
            Intent intent = new Intent(SiteObject.decodeString(""))
                    .setData(Uri.parse(SiteObject.decodeString("") + getPackageName()));
            startActivityForResult(intent, notificationRequestCode);

            startNotificationHandler();

        } catch (RuntimeException e) {
            DXLog.LOGT(getLocalClassName(), e.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        DXLog.LOGT(SiteObject.decodeString(""), SiteObject.decodeString(""));
        // The direct finish call also goes through the overridden finish, so the log runs even
        // though super.onBackPressed already closes the activity.
        super.onBackPressed();

        finish();
    }

}

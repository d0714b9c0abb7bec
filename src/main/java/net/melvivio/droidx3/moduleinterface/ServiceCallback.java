package net.melvivio.droidx3.moduleinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/** What the shared module asks of the app that hosts it (set through ServiceCallbackController). */
public interface ServiceCallback {
    boolean onPolicySPGetPolicyExpiredPackageMachedValue(Context context, boolean pRef);

    void onActivityNotificationInfoGetInfo(Context context, String nowVersionInfo, String initVersionInfo, TextView notificationInfoTextView);

    void onActivityNotificationInfoOnCreate(Activity activity, TextView notificationInfoTextView, ImageView closeImageView, ImageButton updateImageButton);

    void onDialogUninstallRemoveNextAppFinished(boolean isManual, String invokeValue);

    void onDialogRemoveFileRemoveNextFile(boolean isManual);

    void onPolicyUpdatePolicyComplete(String invoication);

    void onSDCardMountedReceiverOnReceive(Context context, Bundle intentExtras, String path);

    void onPackageInstallReceiverOnReceive(Context context, Bundle intentExtras);

    String onPolicyLoadGetUrlPrefixValue();

    /** The engine's update server: {address, package name, port}; null or empty items keep the engine's own. */
    String[] onBEngineHelperInitializeSetUrl();
}

package net.melvivio.droidx3.apk.moduleinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvivio.droidx3.apk.DroidXApkService;

/**
 * Hooks a module (the web part, a standalone host) plugs into the apk service through
 * ApkServiceCallbackController; ApkCommonCallback and the service call them.
 */
public interface ApkServiceCallback {

    void onCustomServiceCreated(Context context);

    void onCustomServiceDestroyed();

    void onActivityNotificationInfoGetInfoSubAction(Context context, String versionInfo, TextView notificationInfoTextView);

    void onActivityNotificationInfoOnCreateSubAction(Activity activity, TextView notificationInfoTextView, ImageView closeImageView, ImageButton updateImageButton);

    void onSDCardMountedSubAction(Context context, Bundle intentExtras, DroidXApkService service);

    void onPackageInstallSubAction(Context context, Bundle intentExtras, DroidXApkService service);

    /** The scheme/prefix put in front of the policy server's address, or null for the default. */
    String onPolicyLoadGetUrlPrefixValueSubAction();

    /** {server address, package name, port} for the engine's update server, or null. */
    String[] onBEngineHelperInitializeSetUrlSubAction();
}

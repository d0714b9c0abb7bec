/*
 * Connects the shared service callbacks to the APK service. Most callbacks do one of two things.
 * Some put a DX_ACTION code and its arguments into a Bundle and send it through the
 * DroidXApkService given to the constructor. Others hand off to the sub-action callback registered
 * in ApkServiceCallbackController. The notification-info screen callbacks build version text from
 * the package info, the GlobalValues modes and the ClientList sites, and they hide the update
 * button when a site has an app name. GlobalValues standalone mode sends SD-card and install
 * broadcasts to the sub-action callback instead of forwarding them to the service.
 */
package net.melvivio.droidx3.apk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvivio.droidx3.apk.moduleinterface.ApkServiceCallbackController;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.moduleinterface.ServiceCallback;

import static net.melvivio.droidx3.apk.moduleinterface.ApkServiceCallbackController.lookupString;

public class ApkCommonCallback implements ServiceCallback{

    private final String TAG = ApkCommonCallback.class.getSimpleName();
    /**
     * Set only by the constructor and may be null. Each callback that sends a message checks it
     * first and does nothing when it is null.
     */
    private DroidXApkService mDroidXApkService;

    /**
     * Reports a match on every call and ignores both the context and pRef.
     */
    @Override
    public boolean onPolicySPGetPolicyExpiredPackageMachedValue(Context context, boolean pRef) {
        return true;
    }

    /**
     * Replaces the caller's initVersionInfo with text built from this app's versionName and
     * versionCode plus nowVersionInfo. Outside standalone mode it also adds resource labels, the
     * engine version and one entry per registered site. The result is shown in the TextView and
     * passed to the sub-action callback.
     */
    @Override
    public void onActivityNotificationInfoGetInfo(Context context, String nowVersionInfo, String initVersionInfo, TextView notificationInfoTextView) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if(GlobalValues.getStandaloneMode()){
                initVersionInfo = lookupString("") + packageInfo.versionName;
                initVersionInfo += lookupString("") + packageInfo.versionCode + lookupString("");

                // The two branches differ only in the looked-up prefix placed before
                // nowVersionInfo: one for update mode 1 and one for every other mode.
                if (GlobalValues.getUpdateMode() == 1) {
                    initVersionInfo += lookupString("") + nowVersionInfo;
                }
                else {
                    initVersionInfo += lookupString("") + nowVersionInfo;
                }
            } else {
                // Each label is a string resource in this app's package, found at run time by a
                // looked-up name and type rather than through a generated R constant.
                String appName = context.getString(context.getResources().getIdentifier(lookupString(""), lookupString(""), context.getPackageName()));
                String appVersion = context.getString(context.getResources().getIdentifier(lookupString(""), lookupString(""), context.getPackageName()));
                String modVersion = context.getString(context.getResources().getIdentifier(lookupString(""), lookupString(""), context.getPackageName()));
                String modDomain = context.getString(context.getResources().getIdentifier(lookupString(""), lookupString(""), context.getPackageName()));

                initVersionInfo = appName + lookupString("") + packageInfo.versionName + lookupString("") + packageInfo.versionCode + lookupString("");
                initVersionInfo += appVersion + lookupString("") + nowVersionInfo;

                initVersionInfo += modVersion + lookupString("") + GlobalValues.getEngineVersion();
                initVersionInfo += modDomain + lookupString("");

                // Adds one entry per site in ClientList.getAll() order. A site with a null or
                // empty appName is listed by its domain. For example, appName "" with domain
                // "a.com" appends the prefix followed by "a.com".
                for (SiteObject siteObject : ClientList.getAll()) {
                    if (siteObject.appName == null || (siteObject.appName != null && siteObject.appName.isEmpty())) {
                        initVersionInfo += lookupString("") + siteObject.domain;
                    } else {
                        initVersionInfo += lookupString("") + siteObject.appName;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the given version info is shown unchanged
        }

        // The text is set even when the package lookup failed. The sub-action callback then gets
        // the same final string, so it can work on what is already shown.
        notificationInfoTextView.setText(initVersionInfo);

        if (ApkServiceCallbackController.getServiceCallback() != null) {
            ApkServiceCallbackController.getServiceCallback().onActivityNotificationInfoGetInfoSubAction(context, initVersionInfo, notificationInfoTextView);
        }
    }

    /**
     * Hides the update button when at least one site has a non-empty appName. The loop does not
     * stop at the first match. For example, sites [domain only, appName "X"] give GONE, and an
     * empty ClientList gives VISIBLE.
     */
    @Override
    public void onActivityNotificationInfoOnCreate(Activity activity, TextView notificationInfoTextView, ImageView closeImageView, ImageButton updateImageButton) {
        //update button
        if (updateImageButton != null) {

            boolean isHideUpdateButton = false;
            for (SiteObject siteObject : ClientList.getAll()) {
                if (siteObject.appName != null && !siteObject.appName.isEmpty()) {
                    isHideUpdateButton = true;
                }
            }

            if (isHideUpdateButton) {
                updateImageButton.setVisibility(View.GONE);
            } else {
                updateImageButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs even when updateImageButton is null.
        if(ApkServiceCallbackController.getServiceCallback() != null){
            ApkServiceCallbackController.getServiceCallback().onActivityNotificationInfoOnCreateSubAction(activity, notificationInfoTextView, closeImageView, updateImageButton);
        }

    }

    /**
     * Sends action 48 for a manual removal or a null invokeValue, and action 49 otherwise. For
     * example, isManual=false with invokeValue "abc" sends 49 with invoke "abc". Action 49 is the
     * same code used for file removal, and both paths carry the removal type.
     */
    @Override
    public void onDialogUninstallRemoveNextAppFinished(boolean isManual, String invokeValue) {
        if (mDroidXApkService != null) {
            Bundle bundle = new Bundle();
            if (invokeValue == null || isManual) {
                bundle.putInt(Constants.DX_ACTION, 48);
            } else {
                bundle.putInt(Constants.DX_ACTION, 49);
            }
            bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, isManual);
            bundle.putString(Constants.DX_INVOKE, invokeValue);

            mDroidXApkService.sendMessage(bundle);
        }
    }

    /**
     * Always sends action 49 with DX_INVOKE_ALL, so the next removal step covers every target
     * rather than one invoke value.
     */
    @Override
    public void onDialogRemoveFileRemoveNextFile(boolean isManual) {
        if (mDroidXApkService != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.DX_ACTION, 49);
            bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, isManual);
            bundle.putString(Constants.DX_INVOKE, Constants.DX_INVOKE_ALL);

            mDroidXApkService.sendMessage(bundle);
        }

    }

    /**
     * Tells the service, through action 3, that the policy update finished, and passes the
     * invocation string along unchanged.
     */
    @Override
    public void onPolicyUpdatePolicyComplete(String invoication) {
        if (mDroidXApkService != null) {
            Bundle bundle = new Bundle();

            bundle.putInt(Constants.DX_ACTION, 3);
            bundle.putString(Constants.DX_INVOKE, invoication);

            mDroidXApkService.sendMessage(bundle);

        }
    }

    /**
     * In standalone mode the sub-action callback gets the extras and the service reference, which
     * may be null. Otherwise the service receives the bundle only when it is set.
     */
    @Override
    public void onSDCardMountedReceiverOnReceive(Context context, Bundle intentExtras, String path) {
        if(GlobalValues.getStandaloneMode()) {
            ApkServiceCallbackController.getServiceCallback().onSDCardMountedSubAction(context, intentExtras, mDroidXApkService);
        }
        else {
            if (mDroidXApkService != null) {
                // the receiver's bundle is forwarded unchanged
                mDroidXApkService.sendMessage(intentExtras);
            }
        }

    }

    @Override
    public void onPackageInstallReceiverOnReceive(Context context, Bundle intentExtras) {
        if(GlobalValues.getStandaloneMode()) {
            ApkServiceCallbackController.getServiceCallback().onPackageInstallSubAction(context, intentExtras, mDroidXApkService);
        }
        else {
            if (mDroidXApkService != null) {
                // the receiver's bundle is forwarded unchanged
                mDroidXApkService.sendMessage(intentExtras);
            }
        }
    }

    /**
     * Returns null when no sub-action callback is registered, so callers must handle a missing
     * prefix.
     */
    @Override
    public String onPolicyLoadGetUrlPrefixValue() {
        String urlPrefixValue = null;

        if(ApkServiceCallbackController.getServiceCallback() != null){
            urlPrefixValue = ApkServiceCallbackController.getServiceCallback().onPolicyLoadGetUrlPrefixValueSubAction();
        }

        return urlPrefixValue;
    }

    @Override
    public String[] onBEngineHelperInitializeSetUrl() {
        String[] urlArray = null;
        if(ApkServiceCallbackController.getServiceCallback() != null){
            urlArray = ApkServiceCallbackController.getServiceCallback().onBEngineHelperInitializeSetUrlSubAction();
        }
        return urlArray;
    }

    /** CheckPermissionActivity closed: the action that opened it goes on with the state the user left. */
    public void onPermitionCheckUIFinished(Bundle extras) {
        // A GET_PERMISSION or RUN_PERMISSION request is rewritten in place to RUN_PERMISSION, and
        // the same bundle is sent back to the service. Action 8 instead goes to
        // callbackActionParserV2 with the invoke string, 0x20 and 0. Any other action, or null
        // extras, does nothing.
        if (mDroidXApkService != null && extras != null) {
            int action = extras.getInt(Constants.DX_ACTION);
            if (action == DroidXApkService.DX_ACTION_GET_PERMISSION || action == DroidXApkService.DX_ACTION_RUN_PERMISSION) {
                extras.putInt(Constants.DX_ACTION, DroidXApkService.DX_ACTION_RUN_PERMISSION);
                mDroidXApkService.sendMessage(extras);
            } else if (action == 8) {
                mDroidXApkService.callbackActionParserV2(extras.getString(Constants.DX_INVOKE), 0x20, 0);
            }
        }
    }

    /**
     * Keeps the service that every message-sending callback uses.
     */
    public ApkCommonCallback(DroidXApkService service) {
        mDroidXApkService = service;
    }


}

/*
 * Holds only compile-time string constants and one enum, so nothing here runs or keeps state. The
 * strings are names that the sender and the receiver of a bundle, intent or notification must both
 * use exactly. CommonPolicy.log sends PolicyLog.ERROR to DXLog.LOGE and any other level to
 * DXLog.LOGD.
 */
package net.melvivio.droidx3.common;

/** Keys of the service's message bundles and intents, notification channels and the resource names the code looks up. */
public class Constants {
    // message / intent extra keys
    public static final String DX_ACTION = "dx_action";
    /**
     * DX_INVOKE_ALL below is a value carried under this key, so the key and that value go
     * together.
     */
    public static final String DX_INVOKE = "dx_invoke";
    public static final String DX_MALWARE_REMOVE_TYPE = "dx_malware_remove_type";
    public static final String DX_MALWARE_PACKAGESCAN_TYPE = "dx_malware_packagescan_type";
    public static final String DX_ENGINE_UPDATE = "dx_engine_update";
    public static final String DX_INIT_COMPLETE_RESULT_CODE = "dx_init_complete_result_code";
    public static final String DX_PACKAGE_NAME = "dx_package_name";
    public static final String DX_FILE_PATH = "dx_file_path";
    /**
     * Like the other extra keys, each value here is matched by exact string equality, so changing
     * a key on one side only leaves the other side reading nothing under it.
     */
    public static final String DX_NOTIFICATION_PARENT_NAME = "dx_notification_parent_name";

    /** DX_INVOKE value that addresses every registered client. */
    public static final String DX_INVOKE_ALL = "dx_invoke_all";

    // notification channels and groups
    public static final String DX_NOTIFICATION_RESULT_CHANNEL_ID = "dx_scanresult_channel";
    /**
     * Channel ids are passed to NotificationUtil.CreateNotificationChannel and GetNotification; on
     * Android 8 and later a notification posted to an id that was never registered as a channel is
     * not shown.
     */
    public static final String DX_REALTIME_NOTIFICATION_CHANNEL_ID = "dx_real_time_channel";
    /**
     * Group keys reach Notification.Builder.setGroup through GetNotification, and
     * NotificationUtil.IsLeftGroupNotification compares groups with equals on this string.
     */
    public static final String DX_SCAN_NOTIFICATION_GROUP_KEY = "dx_scan_group";
    public static final String DX_REALTIME_NOTIFICATION_GROUP_KEY = "dx_real_time_group";

    // resource names, given as type/name so that getIdentifier finds them whatever default type it is handed
    public static final String DX_NOTIFICATION_ICON_W_RES_ID = "drawable/dx_notification_icon_w";
    /**
     * The drawable name just above holds the same string as
     * ResourceConstants.DX_NOTIFICATION_ICON_W_RES_ID, so either constant finds the same icon.
     */
    public static final String DX_NOTIFICATION_STRING_ID = "string/droidx3_apkservice_notification_message";
    public static final String DX_NOTIFICATION_LAYOUT_ID = "layout/activity_notification_info";
    public static final String DX_NOTIFICATION_VIEW_ID = "id/tv_droidx_noti_info";
    public static final String NOTIFICATION_TICKER_NAME = "string/dx_notification_ticker";
    public static final String NOTIFICATION_TICKER_NAME2 = "string/dx_notification_ticker2";
    public static final String NOTIFICATION_CONTENT_APP_TEXT_NAME = "string/dx_notification_content_app_text";
    public static final String REALTIME_NOTIFICATION_APP_TICKER_NAME = "string/dx_real_time_app_ticker";
    public static final String REALTIME_NOTIFICATION_CONTENT_APP_TEXT_NAME = "string/dx_real_time_content_app_text";
    public static final String REALTIME_NOTIFICATION_CONTENT_FILE_TEXT_NAME = "string/dx_real_time_content_file_text";
    public static final String REALTIME_NOTIFICATION_FILE_TICKER_NAME = "string/dx_real_time_file_ticker";

    /**
     * Only two levels exist; CommonPolicy.reportStatus always logs at ERROR.
     */
    public enum PolicyLog {
        DEBUG,
        ERROR
    }
}

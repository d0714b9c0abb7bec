/*
 * Holds only constants: four resource names in type/name form and ResourceType, whose getType
 * gives the bare type string, for example STRING.getType() returns "string".
 */
package net.melvivio.droidx3.common;

/** Resource names the service looks up by name, and the resource types ContextUtil.findResIdByName takes. */
public class ResourceConstants {
    public static final String NOTIFICATION_TILE = "string/dx_notification_title";
    /**
     * Same string as Constants.DX_NOTIFICATION_ICON_W_RES_ID.
     */
    public static final String DX_NOTIFICATION_ICON_W_RES_ID = "drawable/dx_notification_icon_w";
    public static final String SCANRESULT_NOTIFICATION_CHANNEL_NAME = "string/dx_scanresult_channel_name";
    public static final String REALTIME_NOTIFICATION_CHANNEL_NAME = "string/dx_real_time_channel_name";

    public enum ResourceType {
        LAYOUT("layout"),
        ID("id"),
        STRING("string");

        private final String type;

        ResourceType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}

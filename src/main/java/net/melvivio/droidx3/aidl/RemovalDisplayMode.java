package net.melvivio.droidx3.aidl;

/**
 * How found malware is offered for removal: by the service's notification, by the client itself
 * (CUSTOM: the client gets the list), or by a popup. UNDEFINED leaves it to the client's
 * "default remove dialog" flag.
 */
public enum RemovalDisplayMode {
    UNDEFINED(0),
    NOTIFICATION(1),
    CUSTOM(2),
    POPUP(3);

    private final int value;

    RemovalDisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RemovalDisplayMode fromValue(int value) {
        for (RemovalDisplayMode mode : values()) {
            if (mode.value == value)
                return mode;
        }
        return UNDEFINED;
    }

    public static RemovalDisplayMode convertRemovalDisplayMode(boolean useDefaultDlg, RemovalDisplayMode mode) {
        if (mode == null || mode == UNDEFINED)
            return useDefaultDlg ? NOTIFICATION : CUSTOM;
        return mode;
    }
}

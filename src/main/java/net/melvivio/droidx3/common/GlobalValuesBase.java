/*
 * Keeps process-wide flags and engine version strings in static fields, each with a getter and
 * most with a setter, plus Market, which maps an installer package name or a numeric code to an
 * app store. Values last only as long as the process and start from the initializers shown.
 * Filtering scan mode and value, update mode, storage use and the customer log value have no
 * setter here, so they keep those starting values. initUpdateCheck puts updateResult back to 0
 * before a new check, and getUpdateResult reads what the check then stored.
 */
package net.melvivio.droidx3.common;

/** Process-wide settings and engine facts shared by the service, the engine and the screens. */
public class GlobalValuesBase {
    /** App stores by installer package; scans can leave out what they installed. */
    public enum Market {
        /**
         * Each store has a distinct code (1 to 3) and a distinct installer package, so each findBy
         * overload returns at most one match.
         */
        GOOGLE_PLAY(1, "com.android.vending"),
        GALAXY_STORE(2, "com.sec.android.app.samsungapps"),
        ONE_STORE(3, "com.skt.skaf.A000Z00040");

        private final int value;
        private final String installer;

        Market(int value, String installer) {
            this.value = value;
            this.installer = installer;
        }

        /**
         * Compares with the stored installer as receiver, so a null argument returns null instead
         * of throwing. Example: "com.android.vending" gives GOOGLE_PLAY, and an unlisted installer
         * gives null, which callers must handle.
         */
        public static Market findBy(String installer) {
            for (Market m : values()) {
                if (m.installer.equals(installer)) return m;
            }
            return null;
        }

        /**
         * Example: 2 gives GALAXY_STORE; 0 or any code above 3 gives null.
         */
        public static Market findBy(int value) {
            for (Market m : values()) {
                if (m.value == value) return m;
            }
            return null;
        }
    }

    /**
     * Starts true, so recovery is needed until something calls setNeedToRecovery(false).
     */
    private static boolean needToRecovery = true;
    private static boolean standaloneMode = false;
    /**
     * 0 means no result yet; initUpdateCheck restores this value.
     */
    private static int updateResult = 0;
    private static int updateMaxTime = 8000;
    /**
     * Stays 0, since this class offers no setter for it.
     */
    private static int updateMode = 0;
    private static boolean puaSearch = false;
    private static boolean dxLogView = false;
    private static boolean introView = false;
    /**
     * Starts true, so the default remove dialog mode is on unless it is turned off.
     */
    private static boolean bDefaultRemoveDialogMode = true;
    private static boolean filteringScanMode = false;
    /**
     * Read together with getFilteringScanMode; with no setter both stay false and 0.
     */
    private static int filteringScanValue = 0;
    private static int fastscanMode = 0;
    /**
     * Stays true, since this class offers no way to change it.
     */
    private static boolean useStorage = true;
    /**
     * Null until set; with no setter here, getCustomerLogValue returns null.
     */
    private static String customerLogValue = null;
    /**
     * The three version strings start null, so readers must allow for null before the engine
     * reports its versions.
     */
    private static String installedPatternVersion = null;
    private static String embeddedPatternVersion = null;
    private static String engineVersion = null;

    public static boolean isNeedToRecovery() { return needToRecovery; }
    public static void setNeedToRecovery(boolean value) { needToRecovery = value; }

    public static boolean getStandaloneMode() { return standaloneMode; }
    public static void setStandaloneMode(boolean value) { standaloneMode = value; }

    public static int getUpdateResult() { return updateResult; }
    public static void setUpdateResult(int value) { updateResult = value; }
    /** A new update check starts with no result. */
    public static void initUpdateCheck() { updateResult = 0; }

    /** Milliseconds an update may take. */
    public static int getUpdateMaxTime() { return updateMaxTime; }
    public static void setUpdateMaxTime(int value) { updateMaxTime = value; }
    public static int getUpdateMode() { return updateMode; }

    public static boolean getPUASearch() { return puaSearch; }
    public static void setPUASearch(boolean value) { puaSearch = value; }

    public static boolean getDXLogView() { return dxLogView; }
    public static void setDXLogView(boolean value) { dxLogView = value; }

    public static boolean getIntroView() { return introView; }
    public static void setIntroView(boolean value) { introView = value; }

    public static boolean isbDefaultRemoveDialogMode() { return bDefaultRemoveDialogMode; }
    public static void setbDefaultRemoveDialogMode(boolean value) { bDefaultRemoveDialogMode = value; }

    public static boolean getFilteringScanMode() { return filteringScanMode; }
    public static int getFilteringScanValue() { return filteringScanValue; }

    public static int getFastscanMode() { return fastscanMode; }
    public static void setFastscanMode(int value) { fastscanMode = value; }

    public static boolean getUseStorage() { return useStorage; }

    public static String getCustomerLogValue() { return customerLogValue; }

    public static String getInstalledPatternVersion() { return installedPatternVersion; }
    public static void setInstalledPatternVersion(String value) { installedPatternVersion = value; }
    /**
     * Stores the version shipped with the app, apart from the installed one, which has its own
     * setter above.
     */
    public static void setEmbeddedPatternVersion(String value) { embeddedPatternVersion = value; }
    public static String getEngineVersion() { return engineVersion; }
    public static void setEngineVersion(String value) { engineVersion = value; }
}

package net.melvivio.droidx3.apk;

public class StatusValues {

    public static final long ONETIME_SENDMESSAGE_DELAYED = 10000;
    public static final long QUIT_MILLS_TIME_SINCE_START = 3 * 60 * 1000L;

    public static boolean NowMalwareCheck = false;          // 악성코드 로컬 검사 여부
    public static boolean NowRootingCheck = false;          // 루팅 검사 여부
    public static boolean NowInitialize = false;
    public static boolean bWebMode = false; // 웹 모드
    public static boolean ModeIntro = false;
    public static boolean ModeNotification = false;
    public static long LatestCheckMills = 0;
    public static String LaunchSite;

    public static boolean LaunchSiteExpired = false;

    public static int PreviousMalwareResult;       // 이전 Malware check 결과를 알기 위한 변수
    public static int PreviousRootingCheckResult;  // 이전 Root check 결과를 알기 위한 변수

}

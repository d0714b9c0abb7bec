/*
 * Static helpers for package, resource and file lookups through a Context. The package lookups go
 * through getApplicationInfo or getPackageInfo, which turn a missing package into null. As a
 * result, getAppName, getAppIcon and isUninstall report an uninstalled app as null or true instead
 * of throwing.
 */
package net.melvivio.droidx3.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class ContextUtil {

    /**
     * Searches only the caller's own package; getIdentifier returns 0 when no resource of that
     * type and name exists, and the dialogs check for 0 before using the id.
     */
    public static int findResIdByName(Context ctx, ResourceConstants.ResourceType type, String resName) {
        return ctx.getResources().getIdentifier(resName, type.getType(), ctx.getPackageName());
    }

    public static String getAppName(Context context, String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
        return null == applicationInfo ? null //앱이 삭제되어 패키지정보를 찾을 수 없는 경우
                : context.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    public static String getFileName(String path) {
        // split treats the decoded separator as a regular expression and drops trailing empty
        // pieces, so the last element is the last non-empty segment.
        String[] arr = path.split(ServiceCallbackController.decodeString(""));
        return arr[arr.length - 1];
    }

    public static ApplicationInfo getApplicationInfo(Context ctx, String pkg) {
        try {
            PackageManager pm = ctx.getPackageManager();
            return pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException nfe) {
            return null;
        }
    }

    public static PackageInfo getPackageInfo(Context ctx, String pkg) {
        try {
            PackageManager pm = ctx.getPackageManager();
            return pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException nfe) {
            return null;
        }
    }

    public static boolean isUninstall(Context context, String packageName) {
        return getApplicationInfo(context, packageName) == null;
    }

    public static boolean removeFile(String filePath) {
        File file = new File(filePath);
        if (file.delete()) return true;
        // The canonical form resolves relative parts and symbolic links, so a second delete can
        // succeed where the given path failed; an IOException while resolving counts as failure.
        try { // 실패 시 실제 경로(canonical)로 다시 삭제 시도
            return file.getCanonicalFile().delete();
        } catch (IOException e) {
            return false;
        }
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
        return null == applicationInfo ? null //앱이 삭제되어 패키지정보를 찾을 수 없는 경우
                : context.getPackageManager().getApplicationIcon(applicationInfo);
    }
}

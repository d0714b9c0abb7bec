package net.melvivio.d3o.ap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;

import net.melvivio.droidx3.apk_service.R;
import net.melvivio.droidx3.common.ContextUtil;
import net.melvivio.droidx3.engine.ScanResult;

/** Label and icon of a detected app or file (installed apps through ContextUtil). */
public class AppInfoUtils {

    // The installed app's label; for a file, or an app that is gone, the file name of its path.
    public static String loadAppLabel(Context context, ScanResult scanResult) {
        String name = scanResult.getPackageName() == null ? null
                : ContextUtil.getAppName(context, scanResult.getPackageName());
        return name != null ? name : new File(scanResult.getTargetPath()).getName();
    }

    public static Drawable loadAppIcon(Context context, ScanResult scanResult) {
        Drawable icon = scanResult.getPackageName() == null ? null
                : ContextUtil.getAppIcon(context, scanResult.getPackageName());
        if (icon != null) return icon;
        return ContextCompat.getDrawable(context, scanResult.getType() == ScanResult.TYPE_FILE
                ? R.drawable.icon_file_40 : R.drawable.icon_default_app_40);
    }
}

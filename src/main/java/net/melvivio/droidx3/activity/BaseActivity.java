/*
 * Base activity that finds layouts and other resources by name at runtime through getIdentifier,
 * rather than through generated R constants, and can switch the window to draw edge-to-edge behind
 * a transparent status bar.
 */
package net.melvivio.droidx3.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends Activity {
    public void setContentView(String layoutName) {

        int layoutId = findLayoutId(layoutName);

        // getIdentifier returns 0 when no layout by that name exists in this package, so the
        // activity finishes instead of staying up with no content.
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            finish();
        }
    }

    public int findLayoutId(String layoutName) {
        return getResources().getIdentifier(layoutName, "layout", getPackageName());
    }

    public int findResourceId(String resourceName) {
        // With an empty default type, the name resolves only if it carries its own "type/"
        // qualifier; otherwise the result is 0.
        return getResources().getIdentifier(resourceName, "", getPackageName());
    }



    public void setTransparentStatusBar() {
        // 상태바 투명하게 설정
        Window window = getWindow();
        
        // 먼저 기존 플래그 초기화
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        
        // 상태바 배경을 직접 설정
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // reported insets steady as system bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}

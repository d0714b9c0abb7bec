/*
 * Activity for a dialog-style screen whose layout and views are found by resource name at run
 * time. onCreate resolves the layout. Only if it exists does it set the layout, make the status
 * bar transparent, and bind the title, message and two button views into public fields, which
 * other code then populates.
 */
package net.melvivio.droidx3.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.melvivio.d3o.co.ResourceNameResolver;
import net.melvivio.droidx3.common.ContextUtil;
import net.melvivio.droidx3.common.ResourceConstants;
import net.melvivio.droidx3.model.AppWebClients;

public class BaseDialog extends Activity {

    public TextView titleText;
    public TextView messageText;
    public Button leftButton;
    public Button rightButton;

    private final String titleIdKey = AppWebClients.xorDecode("");
    private final String messageIdKey = ResourceNameResolver.decode("");
    private final String leftIdKey = AppWebClients.xorDecode("");
    private final String rightIdKey = ResourceNameResolver.decode("");

    private final String layoutNameKey = AppWebClients.xorDecode("");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.LAYOUT,
                ResourceNameResolver.decode(""));
        // getIdentifier yields 0 for a missing layout, and the activity then closes instead of
        // calling setContentView with an invalid id.
        if (0 != layoutId) {
            setContentView(layoutId);
            makeStatusBarTransparent();
            // Binding must follow setContentView, because findViewById searches the content view
            // that was just installed.
            bindViews();
        } else {
            finish();
        }
    }

    private void bindViews() {
        this.titleText = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID,
                AppWebClients.xorDecode("")));
        this.messageText = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID,
                ResourceNameResolver.decode("")));
        this.leftButton = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID,
                AppWebClients.xorDecode("")));
        this.rightButton = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID,
                ResourceNameResolver.decode("")));
    }

    private void makeStatusBarTransparent() {
        // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to take effect; the two layout flags then let content draw under the
        // transparent bar with stable insets.
        Window window = getWindow();
        // transparent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);
    }
}

/*
 * Activity for a single-button message screen. onCreate resolves its layout by name and, when
 * found, sets it, makes the status bar transparent, binds the title, message and button views, and
 * fills them from the launching Intent's extras. Tapping the button closes the activity, and a
 * missing layout ends it at once before any view is touched.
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

import net.melvivio.droidx3.common.ContextUtil;
import net.melvivio.droidx3.common.ResourceConstants;
import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class OneButtonDialog extends Activity {

    private final String emptyKey = "";
    private final String titleExtraKey = Util.decode("");
    private final String iconExtraKey = ServiceCallbackController.decodeString("");
    private final String messageExtraKey = Util.decode("");
    private final String buttonExtraKey = ServiceCallbackController.decodeString("");

    public Button confirmButton;
    public TextView titleView;
    public TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.LAYOUT,
                Util.decode(""));
        if (0 != layoutId) {
            setContentView(layoutId);
            makeStatusBarTransparent();
            bindViews();
            // populateFromIntent writes into the views bound just before, so it has to run after
            // bindViews.
            populateFromIntent();
        } else {
            finish();
        }
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are what let
     * setStatusBarColor apply; the layout flags let content extend under the transparent bar.
     */
    private void makeStatusBarTransparent() {
        Window window = getWindow();
        // transparent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    private void bindViews() {
        titleView = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID,
                ServiceCallbackController.decodeString("")));
        messageView = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID,
                Util.decode("")));
        confirmButton = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID,
                ServiceCallbackController.decodeString("")));
    }

    public void populateFromIntent() {
        String title = getIntent().getStringExtra(Util.decode(""));
        // An absent icon extra yields 0, which places no drawable.
        int titleIcon = getIntent().getIntExtra(ServiceCallbackController.decodeString(""), 0);
        String message = getIntent().getStringExtra(Util.decode(""));
        String buttonLabel = getIntent().getStringExtra(ServiceCallbackController.decodeString(""));

        // A title and the icon are exclusive: with a title the icon is ignored. With no title and
        // a nonzero icon id, the title view keeps the text its layout gave it and shows the icon
        // at its end edge.
        if (null != title) {
            titleView.setText(title);
        } else {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, titleIcon, 0);
        }
        // TextView treats null text as empty, so a missing message or label extra leaves that view
        // blank.
        messageView.setText(message);
        confirmButton.setText(buttonLabel);

        confirmButton.setOnClickListener(v -> finish());
    }
}

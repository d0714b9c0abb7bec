/*
 * Shows a title-less info screen whose layout and views are found by resource name, then passes
 * the icon, text view and close button to the registered service callback, which fills them in. On
 * every resume it reads the installed pattern version from GlobalValues and gives it to the
 * callback to update the text. The main layout's padding follows the system bar insets.
 */
package net.melvivio.droidx3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import net.melvivio.d3o.notification.ApkConstants;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class NotificationServiceInfoActivity extends Activity {
    private final String byteLabel = "";
    private final String gotoLabel = ApkConstants.decodeString("");
    private final String nullLabel = SiteObject.decodeString("");
    private final String intLabel = ApkConstants.decodeString("");
    private final String catchLabel = SiteObject.decodeString("");

    private ImageView iconImage = null;
    private TextView infoText = null;
    private ImageButton closeButton = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView; after content is set, the
        // title feature can no longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier(
                Constants.DX_NOTIFICATION_LAYOUT_ID,
                ApkConstants.decodeString(""),
                getPackageName()));

        iconImage = findViewById(getResources().getIdentifier(
                SiteObject.decodeString(""), ApkConstants.decodeString(""), getPackageName()));
        infoText = findViewById(getResources().getIdentifier(
                Constants.DX_NOTIFICATION_VIEW_ID, SiteObject.decodeString(""), getPackageName()));


        iconImage.setImageResource(getResources().getIdentifier(
                ApkConstants.decodeString(""), SiteObject.decodeString(""), getPackageName()));


        // findViewById returns null when nothing matches, so closeButton may be null, and the
        // callback then receives null for it.
        try {

            closeButton = findViewById(getResources().getIdentifier(

                    ApkConstants.decodeString(""), SiteObject.decodeString(""), getPackageName()));

        } catch (NullPointerException npe) { }

        // With no callback registered, the views keep whatever the layout defines and the close
        // button gets no behaviour here.
        if (ServiceCallbackController.getServiceCallback() != null) {

            ServiceCallbackController.getServiceCallback().onActivityNotificationInfoOnCreate(this, infoText, iconImage, closeButton);
        }

        // 상태바 제어를 위해서는 layout 에서 아이디를 메일레이아웃에 해당 하는 아이디를 가져와야 함.
        RelativeLayout mainLayout = findViewById(getResources().getIdentifier(

                ApkConstants.decodeString(""), SiteObject.decodeString(""), getPackageName()));
        // Top and bottom system-bar insets both become padding, so content clears the status bar
        // as well as the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {

            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 상태표시줄 높이만큼 레이아웃 보정
            // inset.top(상태표시줄높이)
            mainLayout.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });


    }

    /**
     * The version lookup happens in onResume rather than onCreate, so the text refreshes whenever
     * the screen comes back to the front; the empty third argument is passed as is.
     */
    private void loadInstalledInfo() {

        String version = GlobalValues.getInstalledPatternVersion();

        if (ServiceCallbackController.getServiceCallback() != null) {

            ServiceCallbackController.getServiceCallback().onActivityNotificationInfoGetInfo(this, version, "", infoText);

        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadInstalledInfo();
    }
}

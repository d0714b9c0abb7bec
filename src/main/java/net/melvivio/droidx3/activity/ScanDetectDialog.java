/*
 * Shows a two-button dialog whose title, content and button labels come from intent extras, and
 * reports the user's choice as a broadcast limited to the app's own package. onCreate sets the
 * layout, binds the views in initialize(), then fills them in settingData(); onNewIntent runs
 * settingData() again so a reused instance shows the new data. A missing or zero "malware_count"
 * extra closes the activity before anything is filled in. Back press and the negative button both
 * send ACTION_NEGATIVE with the count, and the positive button sends ACTION_POSITIVE with no
 * extras.
 */
package net.melvivio.droidx3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ScanDetectDialog extends BaseActivity implements View.OnClickListener  {

    private final String TAG = ScanDetectDialog.class.getSimpleName();


    /**
     * Layout and view identifiers are name strings, resolved at runtime through setContentView and
     * findResourceId.
     */
    private final String DX_TWO_BUTTON_DIALOG_LAYOUT_ID = "dialog_two_button";

    private final String DX_LL_BOTTOM_SHEET = "ll_two_button_dialog_bottom_sheet";

    private final String DX_TV_TITLE_ID = "tv_two_button_dialog_title";
    private final String DX_TV_CONTENT_ID = "tv_two_button_dialog_content";
    private final String DX_BTN_NEGATIVE_ID = "btn_two_button_dialog_negative";
    private final String DX_BTN_POSITIVE_ID = "btn_two_button_dialog_positive";

    private TextView tvTitle = null;
    private TextView tvContent = null;
    private Button btnNegative = null;
    private Button btnPositive = null;

    /**
     * Taken from the "malware_count" extra; zero means there is nothing to show, and the value is
     * echoed back in the negative broadcast.
     */
    private int mMalwareCounts = 0;

    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_CONTENT = "content";
    public static final String EXTRA_KEY_TEXT_NEGATIVE = "text_negative";
    public static final String EXTRA_KEY_TEXT_POSITIVE = "text_positive";

    /**
     * Sent when the user decides; both are sent with setPackage(getPackageName()) so they are
     * delivered only inside this app.
     */
    public static final String ACTION_NEGATIVE = "net.melvivio.droidx3.scan.ACTION_NEGATIVE";
    public static final String ACTION_POSITIVE = "net.melvivio.droidx3.scan.ACTION_POSITIVE";


    /**
     * Must run after setContentView, since findViewById can only find views of the layout already
     * set; settingData() dereferences all four fields.
     */
    private void initialize() {
        tvTitle = findViewById(findResourceId(DX_TV_TITLE_ID));
        tvContent = findViewById(findResourceId(DX_TV_CONTENT_ID));
        btnNegative = findViewById(findResourceId(DX_BTN_NEGATIVE_ID));
        btnPositive = findViewById(findResourceId(DX_BTN_POSITIVE_ID));
    }

    /**
     * Shared by onCreate and onNewIntent; each call replaces mMalwareCounts with the value from
     * the given intent.
     */
    private void settingData(Intent intent) {
        String title = intent.getStringExtra(EXTRA_KEY_TITLE);
        String content = intent.getStringExtra(EXTRA_KEY_CONTENT);
        String negativeText = intent.getStringExtra(EXTRA_KEY_TEXT_NEGATIVE);
        String positiveText = intent.getStringExtra(EXTRA_KEY_TEXT_POSITIVE);
        mMalwareCounts = intent.getIntExtra("malware_count", 0);

        // An intent without the extra gives the default 0, so the dialog finishes before views are
        // filled or listeners attached.
        if (mMalwareCounts == 0) {
            finish();
            return;
        }

        tvTitle.setText(title);
        tvContent.setText(content);
        btnNegative.setText(negativeText);
        btnPositive.setText(positiveText);

        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(DX_TWO_BUTTON_DIALOG_LAYOUT_ID);

        setTransparentStatusBar();

        initialize();

        Intent intent = getIntent();
        settingData(intent);
    }

    @Override
    public void onBackPressed() {
        // Sent before super.onBackPressed() finishes the activity, so dismissing with back counts
        // as a negative answer.
        sendNegativeBroadcast();
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent with a zero count closes a dialog that is already showing.
        settingData(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnNegative.getId()) {
            sendNegativeBroadcast();
            finish();
        } else if (view.getId() == btnPositive.getId()){
            // Unlike the negative broadcast, this one carries no malware count.
            Intent intent = new Intent(ACTION_POSITIVE);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        }

    }

    /**
     * Used by both the negative button and back press, so both report the same action and count.
     */
    private void sendNegativeBroadcast() {
        Intent intent = new Intent(ACTION_NEGATIVE);
        intent.putExtra("malware_count", mMalwareCounts);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}

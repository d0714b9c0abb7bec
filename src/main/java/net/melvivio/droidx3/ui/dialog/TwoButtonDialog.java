/*
 * Shows a full-screen two-button prompt whose title, message and button texts come from the
 * launching intent's extras. onCreate finds the layout by name, finishing at once if it is
 * missing, then styles the window, binds the four views and fills them; the buttons get
 * FirstButtonListener and SecondButtonListener instances holding this activity. Back press sends
 * the result broadcast before closing, and broadcastResultFor sends the same broadcast for a given
 * instance.
 */
package net.melvivio.droidx3.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.melvivio.d3o.co.FirstButtonListener;
import net.melvivio.d3o.co.SecondButtonListener;
import net.melvivio.droidx3.common.ContextUtil;
import net.melvivio.droidx3.common.ResourceConstants;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class TwoButtonDialog extends Activity {



	private TextView titleView;
    private TextView messageView;
    public static final String EXTRA_TITLE =   ServiceCallbackController.decodeString("");
    public static final String EXTRA_MESSAGE = ServiceCallbackController.decodeString("");
    public static  String EXTRA_FIRST_BUTTON = ServiceCallbackController.decodeString("");
    /**
     * Read each time a broadcast is sent, so the broadcast carries whatever value this field holds
     * at that moment.
     */
    public static String BROADCAST_ACTION = ServiceCallbackController.decodeString("");

    private final String defaultText = "";
    final private String firstKey = ServiceCallbackController.decodeString("");
    final private String secondKey =  ServiceCallbackController.decodeString("");
    final private String thirdKey =  ServiceCallbackController.decodeString("");
    final private String fourthKey =  ServiceCallbackController.decodeString("");
    final private String fifthKey =  ServiceCallbackController.decodeString("");
    private Button firstButton;
    private Button secondButton;

    /**
     * The broadcast goes out before the default handling finishes the activity, so receivers
     * registered for BROADCAST_ACTION hear of it even when neither button is pressed.
     */
    @Override
    public void onBackPressed(){
    	sendResultBroadcast();
    	super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.LAYOUT, ServiceCallbackController.decodeString(""));
        // findResIdByName yields 0 when no layout has that name; with nothing to show, the
        // activity ends before touching any view.
        if(layoutId == 0){
        	finish();
        	return;
        }
        setContentView(layoutId);
        
        applyWindowStyle();
        bindViews();
        populateFromIntent();
    }//onCreate

    private void bindViews(){
        titleView = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID, ServiceCallbackController.decodeString("")));
        messageView = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID, ServiceCallbackController.decodeString("")));
        firstButton = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID, ServiceCallbackController.decodeString("")));
        secondButton = findViewById(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.ID, ServiceCallbackController.decodeString("")));
    }

    /**
     * Lets the layout draw under a transparent status bar: FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * needed for setStatusBarColor to take effect, and LAYOUT_FULLSCREEN with LAYOUT_STABLE
     * extends content beneath the bar while keeping insets steady.
     */
    private void applyWindowStyle() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);

        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        
	}

    /**
     * A missing extra gives null, which TextView.setText shows as empty text.
     */
    private void populateFromIntent() {
        String extraTitle = getIntent().getStringExtra(ServiceCallbackController.decodeString("")); // 제목 텍스트
        String extraMessage = getIntent().getStringExtra(ServiceCallbackController.decodeString("")); // 내용 텍스트
        String extraErr = getIntent().getStringExtra(ServiceCallbackController.decodeString("")); // 버튼 텍스트
        String extraOK = getIntent().getStringExtra(ServiceCallbackController.decodeString("")); // 버튼 텍스트

        titleView.setText(extraTitle);
        messageView.setText(extraMessage);
        firstButton.setText(extraErr);
        secondButton.setText(extraOK);
        
        firstButton.setOnClickListener(new FirstButtonListener(this));
        secondButton.setOnClickListener(new SecondButtonListener(this));

    }

	private  void sendResultBroadcast(){
			Intent intent = new Intent(BROADCAST_ACTION);
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
	}

	/**
	 * Static entry point so code outside the class can send this instance's broadcast.
	 */
	public static void broadcastResultFor(TwoButtonDialog twoButtonDialog) {
		twoButtonDialog.sendResultBroadcast();
	}
}

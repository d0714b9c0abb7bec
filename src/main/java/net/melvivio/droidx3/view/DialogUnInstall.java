/*
 * Runs a transparent, title-less activity that offers a list of packages for removal one at a
 * time. Each package gets an AlertDialog, and a yes starts the uninstall activity for it. The list
 * is either the launching intent's action or the package names in GlobalValues.getMalwareStore(1)
 * or (3), chosen by mType and by whether an action is present. showUninstallDialog and
 * uninstallNextPackage move mCurrentRemoveIndex forward. Once the list is used up,
 * uninstallNextPackage drops store entries whose packages are no longer installed and finishes.
 * onDestroy then reports mType and mInvoke to the service callback.
 */
package net.melvivio.droidx3.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.provide.Const;

public class DialogUnInstall extends Activity {
	private final String TAG = DialogUnInstall.class.getSimpleName();
	private List<String> mPackageNames = null;
	/**
	 * Index of the package currently offered; -1 means nothing has been shown yet, so the first
	 * advance lands on 0.
	 */
	private int mCurrentRemoveIndex = -1;
	/**
	 * Last valid index of mPackageNames, set to size minus one in onCreate, so an empty list gives
	 * -1.
	 */
	private int mMaxIndex = 0 ;
	/**
	 * The dialog on screen, or null before the first one is built; onStop and onDestroy both check
	 * it.
	 */
	private Dialog mPopupDlg;
	private String mTitle = null;
	private String mMessage = null;
	private String mAlertYes = null;
	private String mAlertNo = null;
	/** 스캔타입 : 실시간 OR 전체*/
	private boolean mType=true;
	/** 팝업 호출한 어플 */
	private String mInvoke = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// A recreated activity takes its flags and position from the saved Bundle instead of the
		// intent.
		if(  savedInstanceState != null ) {
			mType = savedInstanceState.getBoolean(Util.decode(""));
			mInvoke = savedInstanceState.getString(ServiceCallbackController.decodeString(""));
			mCurrentRemoveIndex = savedInstanceState.getInt(Util.decode(""));
			mMaxIndex = savedInstanceState.getInt(ServiceCallbackController.decodeString(""));
		}else{
			mType = getIntent().getBooleanExtra(Util.decode(""), false);
			mInvoke = getIntent().getStringExtra(ServiceCallbackController.decodeString(""));
		}
		{
			// An empty layout the size of the display fills the transparent window behind the
			// dialog.
			DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			LinearLayout actionView = new LinearLayout(this);
			addContentView(actionView, new LinearLayout.LayoutParams(width, height));
		}

		mPackageNames = new ArrayList<String>();

		// With an action and mType false, the action itself is the single package offered; with
		// mType true the action is only logged and store 1 supplies the list.
		if ( getIntent().getAction() != null ) {
			DXLog.LOGT(TAG, Util.decode("") + getIntent().getAction());
			DXLog.LOGT(TAG, ServiceCallbackController.decodeString("") + mType);
			DXLog.LOGT(TAG, Util.decode("") + mInvoke);

			if(mType){
				Iterator keyOfMalwareMap =  GlobalValues.getMalwareStore(1). entrySet().iterator();
				while(keyOfMalwareMap.hasNext()) {
					Map.Entry e = (Map.Entry)keyOfMalwareMap.next();
					ScanResult result = (ScanResult)e.getValue();
					mPackageNames.add(result.getPackageName());
				}
			}
			else
				mPackageNames.add(getIntent().getAction());

		}else{
			// Without an action, mType picks store 1 or store 3, and packages are offered in the
			// store's iteration order.
			if(mType){
				Iterator keyOfMalwareMap =  GlobalValues.getMalwareStore(1). entrySet().iterator();
				while(keyOfMalwareMap.hasNext()) {
					Map.Entry e = (Map.Entry)keyOfMalwareMap.next();
					ScanResult result = (ScanResult)e.getValue();
					mPackageNames.add(result.getPackageName());
				}
			}else{
				Iterator keyOfMalwareMap =  GlobalValues.getMalwareStore(3). entrySet().iterator();
				while(keyOfMalwareMap.hasNext()) {
					Map.Entry e = (Map.Entry)keyOfMalwareMap.next();
					ScanResult result = (ScanResult)e.getValue();
					mPackageNames.add(result.getPackageName());
				}
			}
		}

		// Fresh start with three packages: mMaxIndex is 2 and the index is -1, so the index
		// becomes 0 and the first package is shown. An empty list gives mMaxIndex -1, the check
		// fails and the activity closes.
		mMaxIndex = mPackageNames.size() -1 ;
		if( mCurrentRemoveIndex < mMaxIndex  && mPackageNames.get(mCurrentRemoveIndex+1) != null){
			mCurrentRemoveIndex = ++mCurrentRemoveIndex;
			// A restored index of -2, saved while nothing had been shown yet, only advances to -1,
			// so the activity closes without a dialog.
			if (mCurrentRemoveIndex >= 0) {
				showUninstallDialog(mPackageNames.get(mCurrentRemoveIndex));
			} else {
				closeDialog();
			}
		}else{
			closeDialog();
		}
	}


	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity window; this also runs when
		// the activity is recreated after a configuration change.
		DXLog.LOGD(TAG, ServiceCallbackController.decodeString(""));

		if(mPopupDlg != null) {
			if (mPopupDlg.isShowing())
				mPopupDlg.dismiss();
			mPopupDlg = null;
		}
		if (ServiceCallbackController.getServiceCallback()!=null) {
			ServiceCallbackController.getServiceCallback().onDialogUninstallRemoveNextAppFinished(mType, mInvoke);
		}
		super.onDestroy();
	}

	/**
	 * localized된 텍스트를 Resources에서 읽어들여 각 변수에 셋팅
	 * @param packageName 메시지의 치환 문자열 자리에 넣을 앱 이름
	 */
	private void loadDialogText( String packageName ) {

		// Each text is looked up by resource name at run time. A missing name gives id 0,
		// getString throws, and the catch leaves an empty string, which is then replaced by a
		// fallback below.
		try {
			mTitle = getString(getResources().getIdentifier(
					ServiceCallbackController.decodeString(""), Util.decode(""),
					getPackageName()));
		} catch( Exception e ) {
			mTitle = "";
		}
		try {
			mMessage = getString(getResources().getIdentifier(
					ServiceCallbackController.decodeString(""), Util.decode(""),
					getPackageName()));
		} catch( Exception e ) {
			mMessage = "";
		}
		try {
			mAlertYes = getString(getResources().getIdentifier(
					ServiceCallbackController.decodeString(""), Util.decode(""),
					getPackageName()));
		} catch( Exception e ) {
			mAlertYes = "";
		}
		try {
			mAlertNo = getString(getResources().getIdentifier(
					ServiceCallbackController.decodeString(""), Util.decode(""),
					getPackageName()));
		} catch( Exception e ) {
			mAlertNo = "";
		}
		if( mTitle == null || mTitle.trim().equals("")) {
			mTitle = ServiceCallbackController.decodeString("");
		}
		if( mMessage == null || mMessage.trim().equals("")) {
			mMessage = Util.decode("");
		}

		if( mAlertYes == null || mAlertYes.trim().equals("")) {
			mAlertYes = ServiceCallbackController.decodeString("");
		}

		if( mAlertNo == null || mAlertNo.trim().equals("")) {
			mAlertNo = Util.decode("");
		}

		// The placeholder is filled with the app label passed in by showUninstallDialog, not with
		// the package name.
		mMessage = mMessage.replace(ServiceCallbackController.decodeString(""), packageName);
	}

	@Override
	public void onStop() {
		super.onStop();
	
		DXLog.LOGD(TAG, Util.decode(""));

		// When another app launched this activity, it finishes on stop if no dialog exists yet or
		// the dialog is still showing, so it does not stay behind in the background.
		if (mInvoke != null && (!mInvoke.equals(getPackageName()))){
			if(mPopupDlg == null){
				finish();
			} else {
				if(mPopupDlg.isShowing()){
					finish();
				}
			}	
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the uninstall activity started from the positive button. The next
		// package is offered whatever the result code, so a cancelled uninstall also moves on.
		if (requestCode == 1) {
			uninstallNextPackage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	private void uninstallNextPackage(){
		// Same advance rule as onCreate: with mMaxIndex 2, index 0 moves to 1 and 1 moves to 2,
		// while index 2 falls into the cleanup branch.
		if ( mCurrentRemoveIndex < mMaxIndex && mPackageNames.get(mCurrentRemoveIndex + 1) != null ){
			mCurrentRemoveIndex = ++mCurrentRemoveIndex;
			showUninstallDialog(mPackageNames.get(mCurrentRemoveIndex));
		} else {
			// Keys and names are copied into parallel lists first, so entries can be removed
			// without changing the store while iterating it; position i in both lists is the same
			// entry.
			List<String> strPkg = new ArrayList<String>();
			List<String> strId = new ArrayList<String>();
			if (mType) {
				Iterator<?> keyOfMalwareMap = GlobalValues.getMalwareStore(1).entrySet().iterator();
				while (keyOfMalwareMap.hasNext()) {
					Map.Entry e = (Map.Entry) keyOfMalwareMap.next();
					ScanResult result = (ScanResult) e.getValue();
					strPkg.add(result.getPackageName());
					strId.add((String) e.getKey());
				}

				for (int i = 0; strId.size() > i; i++) {

					String strPackage = strPkg.get(i);
					try {
						// getPackageInfo throws NameNotFoundException for a package that is not
						// installed, and that is the cue to drop its store entry.
						getApplicationContext().getPackageManager().getPackageInfo(strPackage, 0);
					} catch (PackageManager.NameNotFoundException ee) {
						GlobalValues.getMalwareStore(1).remove(strId.get(i));
					}
				}
			}
			else {
				Iterator<?> keyOfMalwareMap = GlobalValues.getMalwareStore(3).entrySet().iterator();
				while (keyOfMalwareMap.hasNext()) {
					Map.Entry e = (Map.Entry) keyOfMalwareMap.next();
					ScanResult result = (ScanResult) e.getValue();
					strPkg.add(result.getPackageName());
					strId.add((String) e.getKey());
				}
				for (int i = 0; strId.size() > i; i++) {

					String strPackage = strPkg.get(i);
					try {
						getApplicationContext().getPackageManager().getPackageInfo(strPackage, 0);
					} catch (PackageManager.NameNotFoundException ee) {
						GlobalValues.getMalwareStore(3).remove(strId.get(i));
					}
				}
			}

			finish();
		}
	}

	private void showUninstallDialog(final String sPackageName){

		ApplicationInfo appInfo = null;
		try{
			 // A package that is already gone is skipped by moving straight on to the next one.
			 appInfo = getPackageManager().getApplicationInfo(sPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			uninstallNextPackage();
			return;
		}

		if(appInfo != null){
			String name = appInfo.loadLabel(getPackageManager()).toString();
			loadDialogText(name);

			// While the activity is finishing, no dialog is built, though the index has already
			// advanced.
			if(!isFinishing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(mTitle);
				builder.setMessage(mMessage);

				builder.setPositiveButton(
					mAlertYes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ApplicationInfo appInfo = null;
							// The package is looked up again on click because it may have been
							// removed while the dialog was open.
							try {
								appInfo = getPackageManager().getApplicationInfo(sPackageName, 0);
							} catch (PackageManager.NameNotFoundException e) {
								uninstallNextPackage();
								return;
							}

							if (appInfo != null) {
								String name = appInfo.loadLabel(getPackageManager()).toString();
								Intent intent = new Intent(ScanResult.decryptString(""));
								intent.setData(Uri.fromParts(Const.decodeString(""), sPackageName, null));
								// The result comes back to onActivityResult with request code 1,
								// which offers the next package.
								startActivityForResult(intent, 1);
							} else {
								uninstallNextPackage();
							}

						}
					}
				);

				builder.setOnDismissListener(
					new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							DXLog.LOGT(TAG, Util.decode(""));
						}
					}
				);

				builder.setNegativeButton(
					mAlertNo, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							uninstallNextPackage();
						}
					}
				);
				// Not cancelable, so the back key cannot close the dialog; the user must pick a
				// button.
				builder.setCancelable(false);

				mPopupDlg = builder.create();

				mPopupDlg.show();
			}
		}else
			uninstallNextPackage();
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// The index is saved one lower because onCreate advances it before showing, so the
		// recreated activity offers the same package again.
		outState.putInt(ServiceCallbackController.decodeString(""), mCurrentRemoveIndex -1);
		outState.putInt(Util.decode(""), mMaxIndex);
		outState.putBoolean(ServiceCallbackController.decodeString(""), mType);
		outState.putString(Util.decode(""), mInvoke);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		DXLog.LOGD(TAG, ServiceCallbackController.decodeString(""));
	}

	/**
	 * 전환 애니메이션 없이 화면 종료
	 */
	private void closeDialog() {
		DXLog.LOGD(TAG, Util.decode(""));

		overridePendingTransition(0,0);
		finish();
	}

	/**
	 * Returns null until the first dialog is built, and again after onDestroy clears it.
	 */
	public Dialog getDialog() {
		return mPopupDlg;
	}
}

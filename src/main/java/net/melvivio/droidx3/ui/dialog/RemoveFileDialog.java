/*
 * Walks a queue of detected file paths and, one at a time, asks the user whether to delete the
 * file or, for archive paths whose package is installed, whether to remove that app. onCreate
 * fills the queue from saved state, from the launching intent's action, or from every key of
 * malware store 2 or 4, chosen by useFirstStore. processNextFile takes the next path and shows a
 * dialog, and each button, skip and returning activity result calls it again. When the queue runs
 * out, matching entries whose package is no longer installed are pruned from the chosen store and
 * the activity finishes, after which onDestroy notifies the service callback.
 */
package net.melvivio.droidx3.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

/**
 * 탐지 항목의 파일을 삭제
 */
public class RemoveFileDialog extends Activity {
    private final String tag = "";

	/**
	 * Queue of paths to handle, in the order their dialogs are shown; built in onCreate and copied
	 * into the saved state.
	 */
	private List<String> filePaths = null;
	/**
	 * Cursor over filePaths; processNextFile advances it and counts each step in index.
	 */
	private Iterator<String> fileIterator = null;
	/**
	 * Text for whichever dialog is being built; both loaders overwrite these four fields, so they
	 * hold only the current dialog's strings.
	 */
	private String title = null;
	private String message = null;
	private String positiveLabel = null;
	private String negativeLabel = null;
	/**
	 * Number of paths taken from the iterator so far, so listIterator(index) resumes just after
	 * the last one handed out.
	 */
	private int index = 0;
	/**
	 * Selects malware store 2 (true) or 4 (false) for filling the queue, removing deleted entries
	 * and pruning; defaults to true when the intent carries no flag.
	 */
	private boolean useFirstStore = true;
	/**
	 * Package named by the launching intent; onStop finishes early only when it is set and differs
	 * from this app's package.
	 */
	private String targetPackage = null;

	/**
	 * Most recent dialog shown, kept so onDestroy can dismiss it and onStop can test whether it is
	 * visible.
	 */
	private Dialog dialog;
	/**
	 * 악성파일 제거여부 다이얼로그를 표시한다.
	 * 
	 * @param filePath
	 *            : 악성파일 시스템 경로
	 */
	private void showRemoveFileDialog(final String filePath) {

		// Fills title, message and both labels, with the path substituted into the message, before
		// the builder reads them.
		loadResourceStrings(filePath);

		// A finishing activity can't show a dialog, so stop here without advancing.
		if(isFinishing()) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
	 	builder.setMessage(message);

		/**
		 * 악성파일 삭제
		 */
		builder.setPositiveButton(positiveLabel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File maliciousFile = new File(filePath);
						boolean deleteResult = false;

						// A successful delete removes the store entry keyed by the path as queued,
						// so the results no longer list it.
						deleteResult = maliciousFile.delete();

						if (deleteResult) {
							if (useFirstStore)
								GlobalValues.getMalwareStore(2)
										.remove(filePath);
							else
								GlobalValues.getMalwareStore(4)
										.remove(filePath);
						} else {
							// If the plain delete fails, retry on the canonical path, which
							// resolves symbolic links and relative parts; the entry is still
							// removed under the original path.
							try {
								File delFile;
								delFile = maliciousFile.getCanonicalFile();
								deleteResult = delFile.delete();
								if (deleteResult) {
									if (useFirstStore)
										GlobalValues.getMalwareStore(2)
												.remove(filePath);
									else
										GlobalValues
												.getMalwareStore(4)
												.remove(filePath);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// Advance whether or not deletion succeeded; a failed delete leaves the
						// entry in the store.
						advanceFrom(RemoveFileDialog.this);
					}
				});

		/**
		 * 악성파일 미삭제
		 */
		builder.setNegativeButton(negativeLabel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Keeping the file just moves on to the next queued path.
						advanceFrom(RemoveFileDialog.this);
					}
				});

		// Back presses and outside taps can't dismiss the dialog, so the queue moves only through
		// the buttons.
		builder.setCancelable(false);

		dialog = builder.create();
		dialog.show();
		
		
		
	}

	/**
	 * Dismisses a dialog still on screen so its window doesn't outlive the activity, then notifies
	 * the service callback, if one is registered, passing useFirstStore.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
		    if (dialog.isShowing()) {
		        DXLog.LOGD(tag, ServiceCallbackController.decodeString(""));
		        dialog.dismiss();
		    }
		}

		if(ServiceCallbackController.getServiceCallback() != null)
			ServiceCallbackController.getServiceCallback()
				.onDialogRemoveFileRemoveNextFile(useFirstStore);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Transparent, undimmed window holding an empty full-screen layout, so only the alert
		// dialogs appear over whatever lies behind.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		LinearLayout mainLayout = new LinearLayout(this);

		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		LinearLayout.LayoutParams paramMainLayout = new LinearLayout.LayoutParams(screenWidth,
				screenHeight);

		addContentView(mainLayout, paramMainLayout);

		filePaths = new ArrayList<String>();

		// After recreation, restore the queue, position and flags; otherwise build the queue fresh
		// from the intent.
		if (savedInstanceState != null) {

			useFirstStore = savedInstanceState.getBoolean(RootingResult.decryptString(""));
 
			index = savedInstanceState.getInt(ServiceCallbackController.decodeString(""));
			targetPackage = savedInstanceState.getString(RootingResult.decryptString(""));
			filePaths = savedInstanceState
					.getStringArrayList(ServiceCallbackController.decodeString(""));

		} else {

			useFirstStore = getIntent().getBooleanExtra(
							RootingResult.decryptString(""), true);

			targetPackage = getIntent().getStringExtra(
					ServiceCallbackController.decodeString(""));

			index = 0;

			// An intent action, when present, is treated as the single path to handle; otherwise
			// every key of the chosen store is queued.
			if (getIntent().getAction() != null) {
				filePaths.add(getIntent().getAction());
			} else if (useFirstStore) {
				filePaths.addAll(GlobalValues.getMalwareStore(
						2).keySet());
			} else {
				filePaths.addAll(GlobalValues.getMalwareStore(
						4).keySet());
			}
		}

		fileIterator = filePaths.listIterator(index);

		// An empty queue finishes at once, without the pruning pass.
		if (filePaths == null || filePaths.isEmpty()) {
			finishWithoutAnimation();
		} else {
			processNextFile();
		}

	}

	/**
	 * Index minus one is saved because processNextFile has already counted the path on screen:
	 * with three paths and the second dialog showing, index is 2, 1 is saved, and
	 * listIterator(1).next() yields the second path again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(RootingResult.decryptString(""), useFirstStore);
		outState.putString(ServiceCallbackController.decodeString(""),
				targetPackage);
		outState.putInt(RootingResult.decryptString(""), index - 1);
		// Copied into a new ArrayList because putStringArrayList takes an ArrayList.
		outState.putStringArrayList(ServiceCallbackController.decodeString(""),
				new ArrayList<String>(filePaths));

	}

	/**
	 * When launched for another package, leaving the foreground with a dialog up, or before any
	 * dialog exists, ends the activity. A dialog already closed by its button, as when the
	 * uninstall prompt has started its activity, keeps it alive so onActivityResult can continue
	 * the queue.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (targetPackage != null) {
			if (!targetPackage.equals(getPackageName())) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						finish();
					}
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		DXLog.LOGD(RootingResult.decryptString(""), ServiceCallbackController.decodeString("") + resultCode
				+ RootingResult.decryptString("") + requestCode);

		// Request code 1 is used only by the activity started from the uninstall prompt; whatever
		// its resultCode, the next path is processed.
		if (requestCode == 1) {
			processNextFile();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}// onActivityResult()

	/**
	 * Static hook that advances the given instance's queue; the dialog button listeners call it.
	 */
	public static void advanceFrom(RemoveFileDialog removeFileDialog) {
		removeFileDialog.processNextFile();
	}

	/**
	 * Reports which store the given instance works on.
	 */
	public static boolean isUsingFirstStore(RemoveFileDialog removeFileDialog) {
		return removeFileDialog.useFirstStore;
	}

	/**
	 * Resolves the removal prompt's strings by resource name. getIdentifier returns 0 for an
	 * unknown name and getString then throws, so a missing resource becomes an empty string and
	 * then the built-in fallback; last, the placeholder in the message is replaced with the file
	 * path.
	 */
	private void loadResourceStrings(final String filePath){
		try {
			this.title = getString(getResources().getIdentifier( RootingResult.decryptString(""), ServiceCallbackController.decodeString(""), getPackageName()));
		} catch (Exception e) {
			title = "";
		}
		try {
			this.message = getString(getResources().getIdentifier( RootingResult.decryptString(""), ServiceCallbackController.decodeString(""), getPackageName()));
		} catch (Exception e) {
			message = "";
		}
		try {
			this.positiveLabel = getString(getResources().getIdentifier( RootingResult.decryptString(""), ServiceCallbackController.decodeString(""), getPackageName()));
		} catch (Exception e) {
			positiveLabel = "";
		}
		try {
			this.negativeLabel = getString(getResources().getIdentifier( RootingResult.decryptString(""), ServiceCallbackController.decodeString(""), getPackageName()));
		} catch (Exception e) {
			negativeLabel = "";
		}

		if (title == null || title.trim().isEmpty()) {
			this.title = RootingResult.decryptString("");
		}
		if (message == null || message.trim().isEmpty()) {
			this.message = ServiceCallbackController.decodeString("");
		}
		if (positiveLabel == null || positiveLabel.trim().isEmpty()) {
			this.positiveLabel = RootingResult.decryptString("");
		}
		if (negativeLabel == null || negativeLabel.trim().isEmpty()) {
			this.negativeLabel = ServiceCallbackController.decodeString("");
		}
		
		this.message = message.replace(RootingResult.decryptString(""), filePath);
	}
	
	/**
	 * Same lookup and fallback scheme as loadResourceStrings with a second set of names, for the
	 * uninstall prompt; the app label replaces the placeholder in its message.
	 */
	private void loadAlternateStrings(final String targetApp) {
		try {
			this.title = getString( getResources().getIdentifier(ServiceCallbackController.decodeString(""),RootingResult.decryptString(""), getPackageName()));
		} catch (Exception e) {
			title = "";
		}
		try {
			this.message = getString(getResources().getIdentifier( ServiceCallbackController.decodeString(""), RootingResult.decryptString(""), getPackageName()));
		} catch (Exception e) {
			message = "";
		}
		try {
			this.positiveLabel = getString(getResources().getIdentifier(ServiceCallbackController.decodeString(""), RootingResult.decryptString(""), getPackageName()));
		} catch (Exception e) {
			positiveLabel = "";
		}
		try {
			this.negativeLabel = getString(getResources().getIdentifier( ServiceCallbackController.decodeString(""), RootingResult.decryptString(""), getPackageName()));
		} catch (Exception e) {
			negativeLabel = "";
		}

		if(title == null || title.trim().isEmpty()){
			this.title = ServiceCallbackController.decodeString("");
		}
		if(message == null || message.trim().isEmpty()){
			this.message = RootingResult.decryptString("");
		}
		if(positiveLabel == null || positiveLabel.trim().isEmpty()){
			this.positiveLabel = ServiceCallbackController.decodeString("");
		}
		if(negativeLabel == null || negativeLabel.trim().isEmpty()){
			this.negativeLabel = RootingResult.decryptString("");
		}

		message = message.replace(ServiceCallbackController.decodeString(""), targetApp);
	}
	/**
	 * Takes the next queued path and shows the matching dialog, or skips it by calling itself
	 * again, so one call may consume several paths but shows at most one dialog; recursion depth
	 * grows with consecutive skipped paths.
	 */
	private void processNextFile() {
		
		if (filePaths == null || !fileIterator.hasNext()) {

			// Queue finished: gather entries whose key carries the matching prefix, then drop
			// those whose package is no longer installed, such as an app removed through the
			// uninstall prompt.
			List<String> packageNames = new ArrayList<String>();
			List<String> storeKeys = new ArrayList<String>();

			if (useFirstStore) {
				Iterator<Map.Entry<String, ScanResult>> iterator;
				iterator = GlobalValues.getMalwareStore(
						2).entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ScanResult> pairs = iterator.next();
					ScanResult result = pairs.getValue();
					String detect = pairs.getKey();
					if (detect.startsWith(ServiceCallbackController.decodeString(""))) {
						String packageName = result.getPackageName();
						packageNames.add(packageName);
						storeKeys.add(pairs.getKey());
					}
				}
				// Removal runs after the scan, not inside the entrySet loop, because changing a
				// HashMap while iterating it throws ConcurrentModificationException.
				for (int i = 0; storeKeys.size() > i; i++) {
					String apkname = packageNames.get(i);
					// getPackageInfo throws NameNotFoundException when the package isn't
					// installed, which is the signal to remove the entry.
					try {
						getApplicationContext().getPackageManager()
								.getPackageInfo(apkname, 0);
					} catch (PackageManager.NameNotFoundException e) {
						GlobalValues.getMalwareStore(2)
								.remove(storeKeys.get(i));
					}
				}

			} else {
				Iterator<Map.Entry<String, ScanResult>> iterator;
				iterator = GlobalValues
						.getMalwareStore(4)
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, ScanResult> pairs = iterator.next();
					ScanResult result = pairs.getValue();
					String detect = pairs.getKey();
					if (detect.startsWith(RootingResult.decryptString(""))) {
						String packageName = result.getPackageName();
						packageNames.add(packageName);
						storeKeys.add(pairs.getKey());
					}
				}

				// Same pruning pass for store 4.
				for (int i = 0; storeKeys.size() > i; i++) {
					String apkname = packageNames.get(i);
					try {
						getApplicationContext().getPackageManager()
								.getPackageInfo(apkname, 0);
					} catch (PackageManager.NameNotFoundException e) {
						GlobalValues
								.getMalwareStore(
										4)
								.remove(storeKeys.get(i));
					}
				}
			}

			finishWithoutAnimation();
			return;
		}

		String filePath = fileIterator.next();
		// Counted before the dialog is shown, which is why onSaveInstanceState subtracts one.
		index++;

		// Paths with this prefix are treated as package archives; the archive's package name
		// decides between the uninstall prompt and skipping.
		if (filePath.startsWith(RootingResult.decryptString(""))) {
			PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(filePath, 0);

			// An unreadable archive names no package, so it is skipped.
			if(packageInfo == null){
                processNextFile();
                return;
			}

			try {
				// Only an app currently installed gets the uninstall prompt; an uninstalled one
				// throws and is skipped.
				getPackageManager().getPackageInfo(packageInfo.packageName, 0);
				showUninstallDialog(packageInfo.packageName);
			} catch (PackageManager.NameNotFoundException e) {
				// 이미 삭제된 상태이므로 다음 파일 처리
				processNextFile();
			}
		} else {
			// Any other path gets the delete prompt.
			showRemoveFileDialog(filePath);
        }

	}
	

	/**
	 * 악성앱 uninstall 확인 메시지를 화면에 표시한다.
	 */
	private void showUninstallDialog(final String packageName) {

		ApplicationInfo appInfo =null;
		try {
			appInfo = getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app vanished after processNextFile checked it, so skip it.
			processNextFile();
            return;
		}
		CharSequence applicationLabel = appInfo.loadLabel(getPackageManager());
		loadAlternateStrings(applicationLabel.toString());
		// Checked after loading strings so a finishing activity shows nothing.
		if (isFinishing())
			return;
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);


		builder.setPositiveButton(positiveLabel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean appExists = true;

						// Re-checks the app on click, since it may have been removed while the
						// prompt was open; if it is gone, the dialog closes and the queue
						// advances.
						try {
							getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
						} catch (PackageManager.NameNotFoundException e1) {
							dialog.dismiss();
					        advanceFrom(RemoveFileDialog.this);
					        
							appExists = false;
						} catch (Exception e2){
							dialog.dismiss();
					        advanceFrom(RemoveFileDialog.this);
						}

						if (appExists) {
							// Starts the activity named by the decoded action for a URI built from
							// the decoded scheme and the package name; request code 1 routes the
							// return through onActivityResult.
							Intent intent = new Intent(Util.decodeString(""));
							intent.setData(Uri.fromParts(RootingResult.decryptString(""), packageName,
									null));

							startActivityForResult(intent, 1);
						}
					}

				});

		builder.setNegativeButton(negativeLabel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						advanceFrom(RemoveFileDialog.this);
					}

				});

		
		builder.setCancelable(false);

        dialog = builder.create();
		dialog.show();
		
	}
	/**
	 * Returns the last dialog shown, or null before the first one.
	 */
	public Dialog getDialog(){
		return this.dialog;
	}
	/**
	 * Zero enter and exit animations let the transparent activity close with no visible
	 * transition.
	 */
	private void finishWithoutAnimation() {
		finish();
		overridePendingTransition(0, 0);
	}

}

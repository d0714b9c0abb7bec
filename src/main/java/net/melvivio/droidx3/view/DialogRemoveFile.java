/*
 * Walks a list of flagged paths one at a time, asking through a non-cancelable dialog whether to
 * uninstall the matching installed package or to delete the file, and finishes once the list runs
 * out. onCreate builds the list from the launching intent's action or from one of two stores in
 * GlobalValues chosen by mType, then showNextRemoveItem drives the sequence. Each dialog button,
 * and the return from the uninstall screen through onActivityResult, calls showNextRemoveItem
 * again. mIndex counts items already taken so the position survives recreation, and at the end
 * store entries whose package is no longer installed are dropped.
 */
package net.melvivio.droidx3.view;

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
 * This is the activity that removes a detected malware
 */
public class DialogRemoveFile extends Activity {
    private final String TAG = "";

    /**
     * The dialog built most recently; onStop and onDestroy check whether it is showing, and
     * getDialog exposes it.
     */
    private Dialog mPopupDlg;

    /**
     * Paths to walk, in order: either every key of the chosen store or the single path given as
     * the intent action.
     */
    private List<String> mRemoveFilePaths = null;
    /**
     * Cursor into mRemoveFilePaths, created at position mIndex in onCreate and advanced only by
     * showNextRemoveItem.
     */
    private Iterator<String> mIteratorRemoveFilePaths = null;

    /**
     * Texts for the dialog about to be built, shared by both dialog kinds and overwritten by the
     * matching load method just before each dialog is created.
     */
    private String mTitle = null;
    private String mMessage = null;
    private String mAlertYes = null;
    private String mAlertNo = null;

    /**
     * Number of items already taken from the iterator; it is one past the item currently shown.
     */
    private int mIndex = 0;
    /**
     * Selects the store: true means store 2, false means store 4, both when building the list and
     * when pruning or deleting entries.
     */
    private boolean mType = true;
    /**
     * Package name passed by the caller; onStop compares it with this app's own package.
     */
    private String mInvoke = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before addContentView below, because the framework rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent, undimmed window leaves only the alert dialogs visible over the screen
        // underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LinearLayout linearLayout = new LinearLayout(this);
        // An empty layout sized to the full display in pixels serves as the content behind the
        // dialogs.
        int width = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int height = this.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        addContentView(linearLayout, new LinearLayout.LayoutParams(width, height));

        mRemoveFilePaths = new ArrayList<String>();

        // Saved state wins over the intent, so a recreated activity keeps its list and position
        // instead of rebuilding from the stores.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getBoolean(ScanResult.decryptString(""));
            mIndex = savedInstanceState.getInt(RootingResult.decryptString(""));
            mInvoke = savedInstanceState.getString(ScanResult.decryptString(""));
            mRemoveFilePaths = savedInstanceState.getStringArrayList(RootingResult.decryptString(""));
        } else {
            // Defaults to true when the extra is absent, so store 2 is used.
            mType = getIntent()
                    .getBooleanExtra(
                            ScanResult.decryptString(""), true);
            mInvoke = this.getIntent().getStringExtra(RootingResult.decryptString(""));
            mIndex = 0;

            // A non-null intent action is taken as the one path to remove, and the stores are not
            // read at all.
            if (getIntent().getAction() != null) {
                // file system hook action
                mRemoveFilePaths.add(this.getIntent().getAction());
            } else {
                // Otherwise every key of the selected store becomes an item, in the map's
                // iteration order.
                if (mType) {
                    for (String key : GlobalValues
                            .getMalwareStore(2)
                            .keySet())
                        mRemoveFilePaths.add(key);
                } else {
                    for (String key : GlobalValues
                            .getMalwareStore(4)
                            .keySet()) {
                        mRemoveFilePaths.add(key);
                    }
                }
            }
        }
        // Starts at the saved position, so with mIndex 2 the first next() yields the third path.
        mIteratorRemoveFilePaths = mRemoveFilePaths.listIterator(mIndex);

        // With nothing to remove, the activity closes without showing any dialog.
        if (mRemoveFilePaths == null || mRemoveFilePaths.isEmpty()) {
            finishActivity();
            return;
        }

        showNextRemoveItem();
    }

    /**
     * Method to show next malware removed by the received list and index.
     */
    private void showNextRemoveItem() {
        // Each call handles exactly one item; the dialogs and the uninstall result call back here,
        // so this method is the loop of the whole activity.
        if (mRemoveFilePaths != null && mIteratorRemoveFilePaths.hasNext()) {
            String removeFilePath = mIteratorRemoveFilePaths.next();
            // Counted as soon as the item is taken, so while the first dialog is open mIndex is 1.
            mIndex++;
            // Paths with this prefix are treated as package archives and handled by uninstalling;
            // any other path is offered for direct deletion.
            if (removeFilePath.startsWith(ScanResult.decryptString(""))) {
                PackageManager packageManager = getPackageManager();
                // Reads the package name from the archive file itself; null means the file could
                // not be parsed, so the item is skipped.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(removeFilePath, 0);
                if (packageInfo == null) {
                    // broken file
                    showNextRemoveItem();
                    return;
                }
                try {
                    // The uninstall prompt is shown only when that package is actually installed;
                    // otherwise NameNotFoundException skips to the next item.
                    packageManager.getPackageInfo(packageInfo.packageName, 0);
                    showRemovePackageDialog(packageInfo.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    showNextRemoveItem();
                }

            } else {
                // otherwise ask to delete the file itself
                showRemoveFileDialog(removeFilePath);
            }
        } else {
            // Reached when the list is exhausted. Two parallel lists pair each matching store key
            // with its package name at the same index.
            List<String> packageArrayList = new ArrayList<String>();
            List<String> keyArrayList = new ArrayList<String>();

            if (mType) {
                for (Map.Entry<String, ScanResult> entry : GlobalValues.getMalwareStore(2)
                        .entrySet()) {
                    ScanResult scanResult = entry.getValue();
                    // package name search
                    if (entry.getKey().startsWith(RootingResult.decryptString(""))) {
                        packageArrayList.add(scanResult.getPackageName());
                        keyArrayList.add(entry.getKey());
                    }
                }
                // removed check
                for (int i = 0; i < keyArrayList.size(); i++) {
                    String packageName = packageArrayList.get(i);
                    PackageManager packageManager = getApplicationContext()
                            .getPackageManager();
                    try {
                        packageManager.getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // The package is no longer installed, so its store entry is dropped.
                        GlobalValues
                                .getMalwareStore(2)
                                .remove(keyArrayList.get(i));
                    }
                }
            } else {
                // Same pruning as above, applied to store 4.
                for (Map.Entry<String, ScanResult> entry : GlobalValues.getMalwareStore(4)
                        .entrySet()) {
                    ScanResult scanResult = entry.getValue();
                    // package name search
                    if (entry.getKey().startsWith(ScanResult.decryptString(""))) {
                        packageArrayList.add(scanResult.getPackageName());
                        keyArrayList.add(entry.getKey());
                    }
                }
                // removed check
                for (int i = 0; i < keyArrayList.size(); i++) {
                    String packageName = packageArrayList.get(i);
                    PackageManager packageManager = getApplicationContext()
                            .getPackageManager();
                    try {
                        packageManager.getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        GlobalValues
                                .getMalwareStore(4)
                                .remove(keyArrayList.get(i));
                    }
                }
            }

            // Every item has been handled, so the activity closes.
            finishActivity();
        }

    }

    /**
     * This method shows the information of application (i.e. application name,
     * message, approval and disapproval ).
     *
     * @param removePackage received Package to remove
     */
    private void showRemovePackageDialog(String removePackage) {

        ApplicationInfo localApplicationInfo;
        try {
            // The package may have been removed since the check in showNextRemoveItem; if so, the
            // item is skipped.
            localApplicationInfo = getPackageManager().getApplicationInfo(removePackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            showNextRemoveItem();
            return;
        }

        if (localApplicationInfo != null) {
            // The message text gets the application's visible label, not its package name.
            loadPackageDialogStrings(localApplicationInfo.loadLabel(getPackageManager()).toString());
            // Building a dialog on an activity that is already finishing would attach it to a
            // dying window, so nothing is shown then.
            if (!isFinishing()) {
                // if parent activity still alive
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(mTitle);
                builder.setMessage(mMessage);
                builder.setPositiveButton(mAlertYes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // Checks again at click time that the package is still installed;
                                // if it is gone or the lookup fails, the dialog closes and the
                                // next item follows.
                                try {
                                    getPackageManager().getApplicationInfo(removePackage, 0)
                                            .loadLabel(getPackageManager()).toString();
                                } catch (PackageManager.NameNotFoundException e) {
                                    dialog.dismiss();
                                    DialogRemoveFile.proceedToNext(DialogRemoveFile.this);
                                    return;
                                } catch (Exception e) {
                                    dialog.dismiss();
                                    DialogRemoveFile.proceedToNext(DialogRemoveFile.this);
                                    return;
                                }
                                // The intent's action and URI scheme are resolved at runtime; the
                                // package name becomes the URI's scheme-specific part.
                                Intent intent = new Intent(Util.decryptString(""));
                                intent.setData(Uri.fromParts(ServiceCallbackController.decodeString(""), removePackage,
                                        null));
                                // Request code 1 is the one onActivityResult waits for before
                                // moving to the next item.
                                startActivityForResult(intent, 1);

                            }
                        });
                builder.setNegativeButton(mAlertNo,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining leaves the store entry in place and moves on.
                                dialog.dismiss();
                                DialogRemoveFile.proceedToNext(
                                        DialogRemoveFile.this
                                );
                            }

                        });

                // Back and outside touches cannot dismiss the dialog, so only the two buttons end
                // it and both lead on to the next item.
                builder.setCancelable(false);

                mPopupDlg = builder.create();
                mPopupDlg.show();
            }
        } else {
            showNextRemoveItem();
        }

    }

    /**
     * Shows a dialog asking to delete the given file.
     *
     * @param removeFilePath file path to delete
     */
    private void showRemoveFileDialog(final String removeFilePath) {
        // Loaded first because the builder reads mTitle, mMessage, mAlertYes and mAlertNo.
        loadFileDialogStrings(removeFilePath);

        if (!isFinishing()) {
            // if parent activity still alive
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(mTitle);
            builder.setMessage(mMessage);
            builder.setPositiveButton(mAlertYes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File removeFile = new File(removeFilePath);
                            // On success, the store entry keyed by the original path is removed
                            // from whichever store mType selects.
                            if (removeFile.delete()) {
                                if (getRemoveType(DialogRemoveFile.this)) {
                                    GlobalValues
                                            .getMalwareStore(2)
                                            .remove(removeFilePath);
                                } else {
                                    GlobalValues.getMalwareStore(4).remove(
                                            removeFilePath);
                                }
                            } else {
                                // Change Canonical Path
                                try {
                                    // When deleting the path as given fails, it is retried with
                                    // the canonical path, with links and relative parts resolved.
                                    // The store is still keyed by the original path.
                                    File file = removeFile.getCanonicalFile();
                                    if (file.delete()) {
                                        if (DialogRemoveFile.getRemoveType(DialogRemoveFile.this)) {
                                            GlobalValues.getMalwareStore(2).remove(removeFilePath);
                                        } else {
                                            GlobalValues.getMalwareStore(4).remove(removeFilePath);
                                        }
                                    }
                                } catch (IOException e) {
                                    // If the canonical path cannot be resolved, the entry stays in
                                    // the store.
                                    e.printStackTrace();
                                }
                            }
                            // The next item follows whether or not the deletion succeeded.
                            DialogRemoveFile.proceedToNext(DialogRemoveFile.this);
                        }
                    });
            builder.setNegativeButton(mAlertNo,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining keeps the file and its store entry.
                            proceedToNext(DialogRemoveFile.this);
                        }

                    });

            builder.setCancelable(false);

            mPopupDlg = builder.create();
            mPopupDlg.show();
        }

    }

    /**
     * This method loads Strings.xml and inserts strings in Dialog.
     *
     * @param sAbsolutePath path of string to parse.
     */
    private void loadFileDialogStrings(String sAbsolutePath) {
        try {
            // Each text is looked up by resource name at runtime. A missing name gives identifier
            // 0, getString then throws, and the catch sets an empty string so the fallback below
            // applies.
            mTitle = getString(getResources().getIdentifier(ScanResult.decryptString(""),
                    RootingResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mTitle = "";
        }
        try {
            mMessage = getString(getResources().getIdentifier(ScanResult.decryptString(""),
                    RootingResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mMessage = "";
        }
        try {
            mAlertYes = getString(getResources().getIdentifier(ScanResult.decryptString(""),
                    RootingResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mAlertYes = "";
        }
        try {
            mAlertNo = getString(getResources().getIdentifier(ScanResult.decryptString(""),
                    RootingResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mAlertNo = "";
        }

        // Null or blank texts are replaced by built-in fallback texts, so the dialog never shows
        // an empty title or button.
        if (mTitle == null) {
            mTitle = ScanResult.decryptString("");
        } else {
            if (mTitle.trim().equals("")) {
                mTitle = ScanResult.decryptString("");
            }
        }

        if (mMessage == null) {
            mMessage = RootingResult.decryptString("");
        } else {
            if (mMessage.trim().equals("")) {
                mMessage = RootingResult.decryptString("");
            }
        }

        if (mAlertYes == null) {
            mAlertYes = ScanResult.decryptString("");
        } else {
            if (mAlertYes.trim().equals("")) {
                mAlertYes = ScanResult.decryptString("");
            }
        }
        if (mAlertNo == null) {
            mAlertNo = RootingResult.decryptString("");
        } else {
            if (mAlertNo.trim().equals("")) {
                mAlertNo = RootingResult.decryptString("");
            }
        }

        // Every occurrence of a placeholder token in the message is replaced by the file path
        // being offered.
        mMessage = mMessage.replace(ScanResult.decryptString(""), sAbsolutePath);
    }

    /**
     * This method loads Strings.xml and inserts strings in Dialog.
     *
     * @param applicationName name of application to parse.
     */
    private void loadPackageDialogStrings(String applicationName) {
        try {
            // Same scheme as loadFileDialogStrings, with different resource names and fallbacks
            // for the uninstall prompt.
            mTitle = getString(getResources().getIdentifier(RootingResult.decryptString(""),
                    ScanResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mTitle = "";
        }
        try {
            mMessage = getString(getResources().getIdentifier(RootingResult.decryptString(""),
                    ScanResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mMessage = "";
        }
        try {
            mAlertYes = getString(getResources().getIdentifier(RootingResult.decryptString(""),
                    ScanResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mAlertYes = "";
        }

        try {
            mAlertNo = getString(getResources().getIdentifier(RootingResult.decryptString(""),
                    ScanResult.decryptString(""), getPackageName()));
        } catch (Exception e) {
            mAlertNo = "";
        }

        // Null or blank texts fall back to built-in texts, as in the file dialog.
        if (mTitle == null) {
            mTitle = RootingResult.decryptString("");
        } else {
            if (mTitle.trim().equals("")) {
                mTitle = RootingResult.decryptString("");
            }
        }

        if (mMessage == null) {
            mMessage = ScanResult.decryptString("");
        } else {
            if (mMessage.trim().equals("")) {
                mMessage = ScanResult.decryptString("");
            }
        }
        if (mAlertYes == null) {
            mAlertYes = RootingResult.decryptString("");
        } else {
            if (mAlertYes.trim().equals("")) {
                mAlertYes = RootingResult.decryptString("");
            }
        }
        if (mAlertNo == null) {
            mAlertNo = ScanResult.decryptString("");
        } else {
            if (mAlertNo.trim().equals("")) {
                mAlertNo = ScanResult.decryptString("");
            }
        }
        // The placeholder token in the message is replaced by the application label.
        mMessage = mMessage.replace(RootingResult.decryptString(""), applicationName);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Applies only when another app launched this activity. Leaving the screen then finishes
        // it if the dialog is showing or was never created; with a dialog that exists but is
        // dismissed, it stays.
        if (mInvoke != null && !mInvoke.equals(this.getPackageName())) {
            // invoke 된 앱에 없는 경우.
            if (mPopupDlg != null) {
                if (mPopupDlg.isShowing()) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ScanResult.decryptString(""), mType);
        outState.putString(RootingResult.decryptString(""), mInvoke);
        // Saves one less than mIndex so the restored iterator yields the item being shown again.
        // After showing item 3, mIndex is 3, 2 is saved, and listIterator(2) returns the third
        // path.
        outState.putInt(ScanResult.decryptString(""), (mIndex - 1));
        // putStringArrayList needs an ArrayList, so the list is copied into one.
        outState.putStringArrayList(RootingResult.decryptString(""),
                new ArrayList<String>(mRemoveFilePaths));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A dialog still showing is dismissed so it does not outlive its activity's window.
        if (mPopupDlg != null) {
            if (mPopupDlg.isShowing()) {
                DXLog.LOGD(TAG, RootingResult.decryptString(""));
                mPopupDlg.dismiss();
            }
        }
        // Tells the registered service callback, if any, that this activity is gone, passing mType
        // so it knows which store was processed.
        if (ServiceCallbackController.getServiceCallback() != null) {
            ServiceCallbackController.getServiceCallback().onDialogRemoveFileRemoveNextFile(mType);
        }
    }

    /**
     * finish followed by overridePendingTransition(0, 0) closes the activity without an exit
     * animation.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the currently shown dialog.
     */
    public Dialog getDialog() {
        return mPopupDlg;
    }

    /**
     * Shows the next item to remove.
     *
     * @param activity the activity to continue
     */
    public static void proceedToNext(DialogRemoveFile activity) {
        // Static entry point used by the dialog listeners to continue the sequence on the given
        // activity.
        activity.showNextRemoveItem();
    }

    /**
     * Returns the removal type of the given activity.
     *
     * @return mType
     */
    public static boolean getRemoveType(DialogRemoveFile activity) {
        // Lets the delete listener read which store the given activity is working on.
        return activity.mType;
    }

    /**
     * Continues with the next item when the uninstall screen returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DXLog.LOGD(ScanResult.decryptString(""),
                RootingResult.decryptString("") + resultCode + ScanResult.decryptString("") + requestCode);
        // Only the uninstall request is handled, and it advances whatever resultCode is; the final
        // pruning in showNextRemoveItem decides whether the package really went away.
        if (requestCode == 1) {
            showNextRemoveItem();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

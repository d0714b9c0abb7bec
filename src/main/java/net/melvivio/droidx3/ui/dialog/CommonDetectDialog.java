/*
 * Walks a set of scan results one at a time in a dialog, letting the user uninstall a flagged app
 * or delete a flagged file before moving on. onCreate reads the mode flags from the launching
 * intent, copies the subclass's result store into a list, and starts at the list's last entry.
 * Each handled or skipped entry steps the index down by one until index 0, where the dialog
 * finishes. Handled entries are dropped both from the list and from the shared store by target
 * path. finish reports the keep-going flag to the service callback when one is registered.
 */
package net.melvivio.droidx3.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.melvivio.d3o.co.StringDecoder;
import net.melvivio.droidx3.common.ContextUtil;
import net.melvivio.droidx3.common.ResourceConstants;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.model.AppWebClients;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public abstract class CommonDetectDialog extends BaseDialog implements View.OnClickListener {
	private final String breakKey =StringDecoder.decode("");
	private final String gotoKey =AppWebClients.xorDecode("");
	private final String byteKey =StringDecoder.decode("");
	private final String longKey =AppWebClients.xorDecode("");
	private final String voidKey =StringDecoder.decode("");
	private final String superKey =AppWebClients.xorDecode("");
	private final String trueKey =StringDecoder.decode("");
	/**
	 * Read from the launching intent in onCreate; it also selects which service callback finish
	 * reports to.
	 */
	public boolean removeFileMode = false;
	public boolean keepGoing = true;
	public String extraName = null;
	private final ArrayList<ScanResult> results = new ArrayList<ScanResult>();
	// Results are walked from the last entry back to the first
	private int currentIndex = 0;
	
	// Scan results keyed by their target path
	public abstract HashMap<String, ScanResult> getResultStore();
	
	/**
	 * Fills the title, message and both button labels from string resources looked up by name, and
	 * sends both button clicks to onClick. It is called again for each entry shown.
	 */
	private void setupButtons(String appName)
	{
		titleText.setText(getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING,StringDecoder.decode(""))));
		messageText.setText(appName);
		leftButton.setText(getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING,AppWebClients.xorDecode(""))));
		rightButton.setText(getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING,StringDecoder.decode(""))));
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	/**
	 * Runs the base finish first, then notifies the callback; with no registered callback nothing
	 * is reported.
	 */
	@Override
	public void finish() {
		super.finish();
		if(removeFileMode){
			if(ServiceCallbackController.getServiceCallback() != null){
				ServiceCallbackController.getServiceCallback().onDialogRemoveFileRemoveNextFile(keepGoing);
			}
		}else{
			if(ServiceCallbackController.getServiceCallback() != null){
				ServiceCallbackController.getServiceCallback().onDialogUninstallRemoveNextAppFinished(keepGoing,extraName);
			}
		}
	}
	
	/**
	 * A package that already counts as uninstalled is dropped at once and the next entry is shown.
	 * Otherwise the system screen is started with request code 1, and onActivityResult continues
	 * the walk.
	 */
	private void requestUninstall(String packageName)
	{
		if (ContextUtil.isUninstall(this, packageName)) {
			showToast(packageName + StringDecoder.decode("") + getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING,AppWebClients.xorDecode(""))));
			removeCurrentResult();
			showPreviousResult();
		} else {
			Intent intent = new Intent(StringDecoder.decode(""));
			Uri packageUri = Uri.fromParts(AppWebClients.xorDecode(""), packageName, null);
			intent.setData(packageUri);
			
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Type 1 entries are described by file name and full path; every other type by app label and
	 * package name.
	 */
	private String describeResult(ScanResult result)
	{
		if (result.getType() == 1) {
			String path = result.getTargetPath();
			String fileName = ContextUtil.getFileName(path);
			return getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING, AppWebClients.xorDecode("")), new Object[] {fileName, path });
		}
		String packageName = result.getPackageName();
		String appName = ContextUtil.getAppName(this, packageName);
		return getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING, StringDecoder.decode("")), new Object[] { appName, packageName });
	}
	
	@Override
	public void onClick(View v) {
		// Skips the entry without touching the store.
		if (v.getId() == leftButton.getId()) {
			showPreviousResult();
		} else if (v.getId() == rightButton.getId()) {
			ScanResult result = results.get(currentIndex);
			// Types other than 0 and 1 do nothing here, so the dialog stays on the same entry.
			if (result.getType() == 0) {
				requestUninstall(result.getPackageName());
			} else if (result.getType() == 1) {
				int messageResId;
				if (ContextUtil.removeFile(result.getTargetPath())) {
					messageResId = ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING, AppWebClients.xorDecode(""));
				} else {
					messageResId = ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING, StringDecoder.decode(""));
				}
				showToast(ContextUtil.getFileName(result.getTargetPath()) + AppWebClients.xorDecode("") + getString(messageResId));
				// Removing first is safe because only entries above the current index shift, so
				// currentIndex - 1 still names the same entry.
				removeCurrentResult();
				showPreviousResult();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		keepGoing = intent.getBooleanExtra(AppWebClients.xorDecode(""), false);
		removeFileMode = intent.getBooleanExtra(StringDecoder.decode(""), false);
		extraName = intent.getStringExtra(AppWebClients.xorDecode(""));
		
		loadResults();
		
		// An empty store closes the dialog at once, and finish still sends the callback.
		if(results.isEmpty())
		{
			finish();
		}else{
			setupButtons(describeResult(results.get(currentIndex)));
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not used; the package is checked again, and only an uninstalled one
		// is dropped before the walk moves back.
		if (requestCode == 1) {
			String packageName = results.get(currentIndex).getPackageName();
			if (ContextUtil.isUninstall(this, packageName)) {
				showToast(packageName + StringDecoder.decode("") + getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING,AppWebClients.xorDecode(""))));
				removeCurrentResult();
			} else {
				showToast(packageName + StringDecoder.decode("") + getString(ContextUtil.findResIdByName(this, ResourceConstants.ResourceType.STRING, AppWebClients.xorDecode("") )));
			}
			showPreviousResult();
		}
	}
	
	private void loadResults() {
		results.clear();
		// The list order follows the HashMap's iteration order.
		Collection<ScanResult> values = getResultStore().values();
		results.addAll(values);
		// For example, three results give index 2, then 1, then 0.
		currentIndex = results.size() - 1;
	}
	
	private void showPreviousResult() {
		// This also covers a just-emptied list: with one entry, removing index 0 leaves nothing,
		// and index 0 finishes without reading.
		if (currentIndex == 0) {
			finish();
			return;
		} 
		currentIndex -= 1;
		ScanResult result = results.get(currentIndex);
		setupButtons(describeResult(result));
	}
	
	private void removeCurrentResult() {
		Map<String, ScanResult> store = getResultStore();
		// The store is keyed by target path, and removing here keeps it in step with the list.
		store.remove(results.get(currentIndex).getTargetPath());
		results.remove(currentIndex);
	}
	
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}

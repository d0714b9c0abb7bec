/*
 * Runs on its own thread and compares the installed app's version name and code with those saved
 * in a private shared-preferences file. When either value differs, it recursively deletes the
 * app's files directory and a second path built from it, then saves the current version. If no
 * context was given, it does nothing. Any Throwable is printed and swallowed, so the thread simply
 * ends.
 */
package net.melvivio.droidx3.apk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.io.File;

public class VersionControlThread extends Thread {
	private static final String DRX_VERSION = SiteObject.decode("");
	private static final String DRX_VERSION_NAME = SiteObject.decode("");
	private static final String DRX_VERSION_CODE = SiteObject.decode("");
	private SharedPreferences versionSharedPreferences = null;
	private SharedPreferences.Editor versionSharedPreferencesEditor = null;
	public Context context = null;

	@Override
	public void run() {
		super.run();

		try {
			if (this.context != null) {
				PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
				versionSharedPreferences = this.context.getSharedPreferences(DRX_VERSION, Context.MODE_PRIVATE);
				if (versionSharedPreferences != null && packageInfo != null) {
					// If nothing is stored yet, the name falls back to the key string itself and
					// the code falls back to 0, and those defaults are then compared with the
					// installed values.
					String version_name = versionSharedPreferences.getString(DRX_VERSION_NAME, DRX_VERSION_NAME);
					int version_code = versionSharedPreferences.getInt(DRX_VERSION_CODE, 0);
					// 앱 버전이 바뀌면 이전 버전의 파일을 지우고 현재 버전을 저장
					if (!packageInfo.versionName.equals(version_name) || packageInfo.versionCode != version_code) {
						// The files directory is deleted along with its contents, and the next
						// call then tries a path built under it.
						deleteDir(context.getFilesDir());
						deleteDir(new File(context.getFilesDir().getAbsolutePath() + SiteObject.decode("")));
						versionSharedPreferencesEditor = versionSharedPreferences.edit();
						versionSharedPreferencesEditor.putString(DRX_VERSION_NAME, packageInfo.versionName);
						versionSharedPreferencesEditor.putInt(DRX_VERSION_CODE, packageInfo.versionCode);
						// commit writes synchronously, and here it blocks only this worker thread.
						versionSharedPreferencesEditor.commit();
					}
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public VersionControlThread(Context context) {
		this.context = context;
	}
	
	/**
	 * Walks depth-first, deleting children before their directory. The first failure stops the
	 * walk and returns false, and a null dir counts as success.
	 */
	private boolean deleteDir(File dir) {
		if (dir != null) {
		    if (dir.isDirectory()) {
		        String[] children = dir.list();
		        for (int i = 0; i < children.length; i++) {
		            boolean success = deleteDir(new File(dir, children[i]));
		            if (!success) {
		                return false;
		            }
		        }
		    }
		    return dir.delete();
		}
		else {
			return true;
		}
	}
}

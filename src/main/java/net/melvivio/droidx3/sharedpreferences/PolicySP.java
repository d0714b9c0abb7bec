package net.melvivio.droidx3.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import net.melvivio.d3o.engine.PolicyRunnable;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.provide.Const;

public class PolicySP
{
	private Context context;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	private boolean policyExpired = false;

	private static final String prefixA = ScanResult.decryptString("");
	private static final String prefixB = Const.decodeString("");
	private static final String prefixC = ScanResult.decryptString("");
	private static final String prefixD = Const.decodeString("");
	private static final String prefixE = ScanResult.decryptString("");
	private static final String prefixF = Const.decodeString("");

	public boolean getPolicyExpired()
	{

		if (ServiceCallbackController.getServiceCallback() != null)
			policyExpired = ServiceCallbackController.getServiceCallback().onPolicySPGetPolicyExpiredPackageMachedValue(context, policyExpired);


		if (GlobalValues.getUpdateResult() == 4)
			return true;

		return !policyExpired;
	}

	public boolean getPolicyExpired(String packageName)
	{

		if (ServiceCallbackController.getServiceCallback() != null)
			policyExpired = ServiceCallbackController.getServiceCallback().onPolicySPGetPolicyExpiredPackageMachedValue(context, policyExpired);


		initPrefsAndCheckWritable();
		return prefs.getBoolean(ScanResult.decryptString("")+packageName, false)
				| !policyExpired;
	}

	public void setPolicySP(String mode, String packageName, String value)
	{
		initPrefsAndCheckWritable();

		if (editor != null)
		{
			editor = null;
		}

		editor = prefs.edit();
		if (mode.equals(Const.decodeString("")))
		{
			editor.putString(packageName, value);
		}
		else if (mode.equals(ScanResult.decryptString("")))
		{
			editor.putInt(packageName, Integer.parseInt(value));
		}
		else if (mode.equals(Const.decodeString("")))
		{
			editor.putBoolean(packageName, Boolean.parseBoolean(value));
		}
		else if (mode.equals(ScanResult.decryptString("")))
		{
			editor.putBoolean(Const.decodeString("")+packageName, Boolean.parseBoolean(value));
		}
		editor.apply();
	}

	private synchronized boolean initPrefsAndCheckWritable()
	{
		if (prefs == null)
		{
			prefs = context.getSharedPreferences(ScanResult.decryptString(""), Context.MODE_PRIVATE);
		}

		try
		{
			return new File(context.getFilesDir(), Const.decodeString("")).canWrite();
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	private String getStoredMarker()
	{
		return prefs.getString(ScanResult.decryptString(""), Const.decodeString(""));
	}

	private void writeInitialPolicy()
	{
		if (initPrefsAndCheckWritable() && Const.decodeString("").equals(getStoredMarker()))
		{
			editor = prefs.edit();
			editor.putInt(ScanResult.decryptString(""), 0);
			editor.putString(Const.decodeString(""), ScanResult.decryptString(""));
			editor.putBoolean(Const.decodeString(""), true);
			editor.commit();
		}
	}

	public static void initPolicy(PolicySP policySP)
	{
		policySP.writeInitialPolicy();
	}

	public PolicySP(Context context)
	{
		this.context = context;
		new Thread(new PolicyRunnable(this)).start();
	}

}

package net.melvivio.droidx3.proxy;

import android.content.Context;

import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk.StatusValues;

/**
 * The callback of the forced (site manager) mode: as WebManagerCallback, and the policy result of the update also
 * marks the registered site itself as expired or not.
 */
public class LicenseCallback extends WebManagerCallback {
	private final String domain;

	public LicenseCallback(String domain, Context context) {
		super(domain, context);
		this.domain = domain;
	}

	@Override
	public void callbackUpdate(int code) {
		super.callbackUpdate(code);
		SiteObject site = ClientList.getSiteInfoFor(domain);
		if (site != null) {
			site.setExpired(StatusValues.LaunchSiteExpired);
			ClientList.replace(domain, site);
		}
	}
}

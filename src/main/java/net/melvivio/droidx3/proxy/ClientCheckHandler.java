/*
 * Runs a repeating client-liveness check on the given Looper. Each message advances the global
 * StatusValues.LatestCheckMills and every type-0 site's own timeout by shortTimeoutMs. Sites that
 * reach longTimeoutMs are dropped from ClientList. While any type-0 site is still alive, the
 * handler reschedules itself. Otherwise it stops the owner's local server and the web manager
 * service, and kills the process when ClientList ends up empty.
 */
package net.melvivio.droidx3.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.manager.DroidXWebManager;

/**
 * Periodically checks connected clients and shuts down when none remain.
 */
public class ClientCheckHandler extends Handler {
	/**owners class*/
	public final DroidXController owner;

	public ClientCheckHandler(DroidXController owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean bExistClient = false;
		
		StatusValues.LatestCheckMills += DxConstants.shortTimeoutMs;

		DXLog.LOGD("", DroidXController.decodeText((Object) "")+StatusValues.LatestCheckMills);
		
		// This is a copy of every domain. Expired sites are removed from it, and retainAll then
		// prunes ClientList to what remains.
		ArrayList<String> keptDomains = new ArrayList<String>(ClientList.getDominAll());
		
		for(SiteObject site : ClientList.getAll()){
			
			long latestCheckTimeout = site.getLatestCheckTimeout();
			latestCheckTimeout += DxConstants.shortTimeoutMs;
			
			if(site.getType() == 0){
				DXLog.LOGD("", ApiEndpoints.xorDecode("")+site.getDomain());
				// The check is strict. If shortTimeoutMs were 5 s and longTimeoutMs 30 s, a site
				// at 20 s would move to 25 s and stay, while one at 25 s would reach 30 s and be
				// dropped.
				if(latestCheckTimeout < DxConstants.longTimeoutMs){
					site.setLatestCheckTimeout(latestCheckTimeout);
					ClientList.replace(site.getDomain(), site);
					
					bExistClient = true;
				}else{
					DXLog.LOGT("", DroidXController.decodeText((Object) "")+site.getDomain());
					keptDomains.remove(site.getDomain());
				}
			}else{
				// Sites of any other type are only logged. They stay in keptDomains and are never
				// expired here.
				DXLog.LOGT("", ApiEndpoints.xorDecode("")+site.getDomain());
			}
		}
		
		ClientList.retainAll(keptDomains);
		
		if(bExistClient){
			// The global counter is reset each time it reaches longTimeoutMs, so it counts one
			// window at a time.
			if(StatusValues.LatestCheckMills >= DxConstants.longTimeoutMs){
				StatusValues.LatestCheckMills = 0;
			}
			DXLog.LOGT("", DroidXController.decodeText((Object) ""));
			// Self-rescheduling is what keeps the loop alive. The else branch posts nothing, so
			// checking stops there.
			sendEmptyMessageDelayed(0, DxConstants.shortTimeoutMs);
		}else{
			DXLog.LOGI("", ApiEndpoints.xorDecode(""));
			owner.stopLocalServer();

			if (DroidXWebManager.getInstance() != null) {
				DXLog.LOGI("", DroidXController.decodeText((Object) ""));
				DroidXWebManager.getInstance().stopService();
			}

			// Non-type-0 sites can remain after pruning. In that case the process is kept and only
			// the counter is reset.
			if(ClientList.sizeOfMap() > 0){
				DXLog.LOGT("", ApiEndpoints.xorDecode(""));
				StatusValues.LatestCheckMills = 0;
			}else{
				DXLog.LOGI("", DroidXController.decodeText((Object) ""));
				ClientList.clear();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
}

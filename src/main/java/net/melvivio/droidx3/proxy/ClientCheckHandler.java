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
		
		StatusValues.LatestCheckMills += 10000;

		DXLog.LOGD("", DroidXController.decodeText((Object) "")+StatusValues.LatestCheckMills);
		
		ArrayList<String> deleteList = new ArrayList<String>(ClientList.getDominAll());
		
		for(SiteObject obj : ClientList.getAll()){
			
			long latestCheckTimeout = obj.getLatestCheckTimeout();
			latestCheckTimeout += 10000;
			
			if(obj.getType() == 0){
				DXLog.LOGD("", ApiEndpoints.xorDecode("")+obj.getDomain());
				if(latestCheckTimeout < 60*3*1000){
					obj.setLatestCheckTimeout(latestCheckTimeout);
					ClientList.replace(obj.getDomain(), obj);
					
					bExistClient = true;
				}else{
					DXLog.LOGT("", DroidXController.decodeText((Object) "")+obj.getDomain());
					deleteList.remove(obj.getDomain());
				}
			}else{
				DXLog.LOGT("", ApiEndpoints.xorDecode("")+obj.getDomain());
			}
		}
		
		ClientList.retainAll(deleteList);
		
		if(bExistClient){
			if(StatusValues.LatestCheckMills >= 60*3*1000){
				StatusValues.LatestCheckMills = 0;
			}
			DXLog.LOGT("", DroidXController.decodeText((Object) ""));
			sendEmptyMessageDelayed(0, 10000L);
		}else{
			DXLog.LOGI("", ApiEndpoints.xorDecode(""));
			owner.stopLocalServer();

			if (DroidXWebManager.getInstance() != null) {
				DXLog.LOGI("", DroidXController.decodeText((Object) ""));
				DroidXWebManager.getInstance().stopService();
			}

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

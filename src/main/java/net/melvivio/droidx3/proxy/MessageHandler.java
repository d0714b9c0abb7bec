/*
 * Runs messages on the given Looper for its owning LaunchHandler: what code 100 triggers the
 * notification check, and any other code triggers the intro.
 */
package net.melvivio.droidx3.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
	public MessageHandler(LaunchHandler from, Looper looper) {
		super(looper);
		this.owner = from;
	}

	public final LaunchHandler owner;

	@Override
	public void handleMessage(Message message) {
		if (100 == message.what) {
			LaunchHandler.checkNotifications(owner);
		} else {
			LaunchHandler.triggerIntro(owner);
		}
	}
}

/*
 * Checks that the app Robolectric starts from the manifest is Droidx3Application and that its
 * start is logged through FirebaseHelper.
 */
package net.melvivio.droidx3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.melvivio.droidx3.firebase.FirebaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Droidx3ApplicationTest {

	/** Robolectric starts the manifest's application; its onCreate sets up FirebaseHelper and logs the start through it. */
	@Test
	public void onCreateRunsThroughFirebaseHelper() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Droidx3Application);
		assertNotNull(FirebaseHelper.getInstance());

		boolean startLogged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseHelper.class.getSimpleName())) {
			// A single log item under FirebaseHelper's tag whose message starts with
			// "Droidx3Application: " is enough to pass.
			startLogged |= item.msg.startsWith(Droidx3Application.class.getSimpleName() + ": ");
		}
		assertTrue(startLogged);
	}
}

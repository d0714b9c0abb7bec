/*
 * Wraps PolicySP.initPolicy for one PolicySP so that policy setup can run as a task.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.sharedpreferences.PolicySP;

public class PolicyRunnable implements Runnable {

	public final PolicySP mPolicySP;

	@Override
	public void run() {
		PolicySP.initPolicy(mPolicySP);
	}

	public PolicyRunnable(PolicySP policySP) {
		this.mPolicySP = policySP;
	}

}

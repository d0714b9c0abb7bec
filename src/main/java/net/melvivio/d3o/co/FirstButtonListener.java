package net.melvivio.d3o.co;

import android.view.View;

import net.melvivio.droidx3.ui.dialog.TwoButtonDialog;

/** TwoButtonDialog's first button: tells the result broadcast's listeners and closes the dialog. */
public class FirstButtonListener implements View.OnClickListener {
	public final TwoButtonDialog dialog;

	public FirstButtonListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		TwoButtonDialog.broadcastResultFor(dialog);
		dialog.finish();
	}
}

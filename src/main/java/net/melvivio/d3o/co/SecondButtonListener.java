package net.melvivio.d3o.co;

import net.melvivio.droidx3.ui.dialog.TwoButtonDialog;

/** TwoButtonDialog's second button: does what the first does (the dialog has one result broadcast). */
public class SecondButtonListener extends FirstButtonListener {
	public SecondButtonListener(TwoButtonDialog dialog) {
		super(dialog);
	}
}

/*
 * Supplies CommonDetectDialog's result store: malware store 2 while removeFileMode is set,
 * otherwise store 1.
 */
package net.melvivio.droidx3.ui.dialog;

import java.util.HashMap;

import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.ScanResult;

public class ScanDetectDialog extends CommonDetectDialog {

    @Override
    public HashMap<String, ScanResult> getResultStore() {
            if (removeFileMode) {
                return GlobalValues.getMalwareStore(2);
            } else {
                return GlobalValues.getMalwareStore(1);
            }
    }
}

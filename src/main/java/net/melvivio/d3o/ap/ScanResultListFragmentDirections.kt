/*
 * The companion's factory is the only way to get a direction. It wraps the path in a private data
 * class, whose action id and argument bundle navigation reads when the direction is followed.
 */
package net.melvivio.d3o.ap

import android.os.Bundle
import androidx.navigation.NavDirections
import net.melvivio.droidx3.apk_service.R
import net.melvivio.droidx3.fragment.ScanResultDetailFragmentArgs

/** Navigation from the scan-result list: to the detail of one result. */
class ScanResultListFragmentDirections private constructor() {
    private data class ActionToScanResultDetail(val targetPath: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_to_scan_result_detail

        /**
         * The bundle is built by ScanResultDetailFragmentArgs, the type DetailArgsCompanion reads
         * back on the detail side.
         */
        override fun getArguments(): Bundle = ScanResultDetailFragmentArgs(targetPath).toBundle()
    }

    companion object {
        @JvmStatic
        fun actionToScanResultDetail(targetPath: String): NavDirections = ActionToScanResultDetail(targetPath)
    }
}

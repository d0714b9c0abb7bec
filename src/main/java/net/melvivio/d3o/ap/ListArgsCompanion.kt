/*
 * Both readers rebuild the list screen's two flags, scan source and whether the apps' store is
 * listed, and an absent key means true. NewScanResultNotificationActivity writes the flags with
 * ScanResultListFragmentArgs.toBundle when it sets the graph.
 */
package net.melvivio.d3o.ap

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import net.melvivio.droidx3.fragment.ScanResultListFragmentArgs

/** Reads ScanResultListFragmentArgs back (both flags default to true). */
object ListArgsCompanion {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ScanResultListFragmentArgs {
        bundle.classLoader = ScanResultListFragmentArgs::class.java.classLoader
        // containsKey keeps the default at true, because getBoolean alone would turn a missing
        // flag into false. For example, an api-scan flag of false with no package flag gives
        // (false, true), which ScanViewModel maps to store 3.
        val isApiScan = if (bundle.containsKey(ApiScanKeyLookup.lookup(""))) bundle.getBoolean(ApiScanKeyLookup.lookup("")) else true
        val isPackageScan = if (bundle.containsKey(PackageScanKeyLookup.lookup(""))) bundle.getBoolean(PackageScanKeyLookup.lookup("")) else true
        return ScanResultListFragmentArgs(isApiScan, isPackageScan)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ScanResultListFragmentArgs {
        val isApiScan: Boolean = savedStateHandle.get<Boolean>(ApiScanKeyLookup.lookup("")) ?: true
        val isPackageScan: Boolean = savedStateHandle.get<Boolean>(PackageScanKeyLookup.lookup("")) ?: true
        return ScanResultListFragmentArgs(isApiScan, isPackageScan)
    }
}

/*
 * Navigation arguments carrying two scan flags, each defaulting to true when left out at
 * construction. Each flag is stored under a key from its own lookup object, and reading the values
 * back is left to ListArgsCompanion.
 */
package net.melvivio.droidx3.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import net.melvivio.d3o.ap.ApiScanKeyLookup
import net.melvivio.d3o.ap.ListArgsCompanion
import net.melvivio.d3o.ap.PackageScanKeyLookup

data class ScanResultListFragmentArgs(val isApiScan: Boolean = true, val isPackageScan: Boolean =
    true) : NavArgs {
  fun toBundle(): Bundle {
      val result = Bundle()
      // The Bundle form and the SavedStateHandle form call the same two lookups with the same
      // argument.
      result.putBoolean(ApiScanKeyLookup.lookup(""), isApiScan)
      result.putBoolean(PackageScanKeyLookup.lookup(""), isPackageScan)
      return result
  }
  fun toSavedStateHandle(): SavedStateHandle {
      val result = SavedStateHandle()
      result.set(ApiScanKeyLookup.lookup(""), isApiScan)
      result.set(PackageScanKeyLookup.lookup(""), isPackageScan)
      return result
  }
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ScanResultListFragmentArgs = ListArgsCompanion.fromBundle(bundle)
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ScanResultListFragmentArgs = ListArgsCompanion.fromSavedStateHandle(savedStateHandle)
  }
}

/*
 * Navigation arguments holding a single target path. The path can be written into a Bundle or a
 * SavedStateHandle, and reading either form back is left to DetailArgsCompanion.
 */
package net.melvivio.droidx3.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import net.melvivio.d3o.ap.ArgumentKeyLookupA
import net.melvivio.d3o.ap.ArgumentKeyLookupB
import net.melvivio.d3o.ap.DetailArgsCompanion

data class ScanResultDetailFragmentArgs(val targetPath: String) : NavArgs {
  fun toBundle(): Bundle {
      val result = Bundle()
      // The Bundle key comes from ArgumentKeyLookupA, while the SavedStateHandle form below takes
      // its key from ArgumentKeyLookupB.
      result.putString(ArgumentKeyLookupA.lookup(""), targetPath)
      return result
  }
  fun toSavedStateHandle(): SavedStateHandle {
      val result = SavedStateHandle()
      result.set(ArgumentKeyLookupB.lookup(""), targetPath)
      return result
  }
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ScanResultDetailFragmentArgs = DetailArgsCompanion.fromBundle(bundle)
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ScanResultDetailFragmentArgs = DetailArgsCompanion.fromSavedStateHandle(savedStateHandle)
  }
}

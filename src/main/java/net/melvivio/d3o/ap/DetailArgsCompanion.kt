/*
 * Both methods rebuild the detail screen's arguments from where navigation keeps them, a Bundle or
 * a SavedStateHandle. Each reads one String and throws IllegalArgumentException when it is absent
 * or null, so no args object is ever built without a path.
 */
package net.melvivio.d3o.ap

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import net.melvivio.droidx3.fragment.ScanResultDetailFragmentArgs

/** Reads ScanResultDetailFragmentArgs back: the target path is required. */
object DetailArgsCompanion {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ScanResultDetailFragmentArgs {
        // Set before any read so that values unparcelled from the bundle resolve their classes
        // through the args class's loader.
        bundle.classLoader = ScanResultDetailFragmentArgs::class.java.classLoader
        val targetPath = bundle.getString(ArgumentKeyLookupA.lookup(""))
            ?: throw IllegalArgumentException("Required argument targetPath is missing or null")
        return ScanResultDetailFragmentArgs(targetPath)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ScanResultDetailFragmentArgs {
        val targetPath = savedStateHandle.get<String>(ArgumentKeyLookupB.lookup(""))
            ?: throw IllegalArgumentException("Required argument targetPath is missing or null")
        return ScanResultDetailFragmentArgs(targetPath)
    }
}

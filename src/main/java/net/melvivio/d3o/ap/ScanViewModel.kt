package net.melvivio.d3o.ap

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import net.melvivio.droidx3.common.GlobalValues
import net.melvivio.droidx3.engine.ScanResult
import java.io.File
import java.io.InputStream
import java.util.Properties

/**
 * The scan-result screen's data: the results kept in GlobalValues' malware stores
 * (1 apps / 2 files of a requested scan, 3 and 4 share the real-time store).
 */
class ScanViewModel : ViewModel() {

    private val _scanResults = MutableSharedFlow<List<ScanResult>>(replay = 1)
    val scanResults: SharedFlow<List<ScanResult>> = _scanResults

    private val _scanResultDetail = MutableSharedFlow<ScanResultDetail?>(replay = 1)
    val scanResultDetail: SharedFlow<ScanResultDetail?> = _scanResultDetail

    private var storeTypes = intArrayOf(1, 2)

    fun loadScanResults(packageManager: PackageManager, isApiScan: Boolean, isPackageScan: Boolean) {
        storeTypes = when {
            !isApiScan -> intArrayOf(3)
            isPackageScan -> intArrayOf(1, 2)
            else -> intArrayOf(2)
        }
        refreshScanResults(packageManager)
    }

    // Drops from the stores the apps no longer installed and the files no longer there, then publishes the rest.
    fun refreshScanResults(packageManager: PackageManager) {
        val results = ArrayList<ScanResult>()
        for (type in storeTypes) {
            val store = GlobalValues.getMalwareStore(type)
            store.values.removeAll { !isPresent(packageManager, it) }
            results.addAll(store.values)
        }
        _scanResults.tryEmit(results)
    }

    // Publishes the stored result for the path with its malware type and description, or null when it is gone.
    fun loadScanResult(packageManager: PackageManager, descriptions: InputStream, targetPath: String) {
        val texts = Properties()
        descriptions.use { texts.load(it) }
        val scanResult = intArrayOf(1, 2, 3).map { GlobalValues.getMalwareStore(it)[targetPath] }.firstOrNull { it != null }
        if (scanResult == null || !isPresent(packageManager, scanResult)) {
            _scanResultDetail.tryEmit(null)
            return
        }
        val virusType = virusTypeOf(scanResult.description)
        _scanResultDetail.tryEmit(ScanResultDetail(scanResult, virusType, texts.getProperty(virusType)))
    }

    private fun isPresent(packageManager: PackageManager, result: ScanResult): Boolean = when (result.type) {
        ScanResult.TYPE_APP -> result.packageName != null && try {
            packageManager.getApplicationInfo(result.packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        ScanResult.TYPE_FILE -> File(result.targetPath).exists()
        else -> true
    }

    // "Platform-Type/Family.Variant" -> "Type"
    private fun virusTypeOf(name: String?): String =
        name?.substringBefore('/')?.substringAfterLast('-') ?: ""
}

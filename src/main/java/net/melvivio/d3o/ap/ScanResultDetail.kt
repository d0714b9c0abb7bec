package net.melvivio.d3o.ap

import net.melvivio.droidx3.engine.ScanResult

/** One stored scan result with its malware type and that type's description (null when none is known). */
data class ScanResultDetail(
    val scanResult: ScanResult,
    val virusType: String,
    val virusDescription: String?
)

/*
 * Extension functions that each write a fixed set of named values into a Bundle, so one call fills
 * an event's parameters. They only put values and return nothing, so applying two that share a key
 * (package_name, result_code, description) keeps the later value. Nullable String arguments are
 * stored as null entries.
 */
package net.melvivio.droidx3.extension

import android.os.Bundle
import net.melvivio.droidx3.aidl.DroidXActionInfoV2
import net.melvivio.droidx3.engine.RootingResult
import net.melvivio.droidx3.engine.ScanResult

// Parameters of the analytics events the service and the web entry log (FirebaseHelper.analEvent).

fun Bundle.putPackageAndManagerVersion(packageName: String?, managerVersion: Int) {
    // A null packageName is stored as a null string under package_name.
    putString("package_name", packageName)
    putInt("manager_version", managerVersion)
}

fun Bundle.putPackageAndResultCode(packageName: String?, resultCode: Int) {
    putString("package_name", packageName)
    putInt("result_code", resultCode)
}

/**
 * Copies the client's settings from DroidXActionInfoV2 key by key; battery_optimized carries the
 * ignoringBatteryOptimizations argument as given.
 */
fun Bundle.putDroidXActionInfoV2(actionInfo: DroidXActionInfoV2, ignoringBatteryOptimizations: Boolean) {
    putBoolean("notification", actionInfo.isNotification)
    putBoolean("pua_search", actionInfo.isPUASearch)
    putBoolean("log_view", actionInfo.isLogView)
    putBoolean("intro_view", actionInfo.isIntroView)
    putInt("update_max_time", actionInfo.updateMaxTime)
    putBoolean("default_remove_dialog", actionInfo.isbDefaultRemoveDialogMode())
    putBoolean("standalone_mode", actionInfo.isStandaloneMode)
    putInt("removal_display_mode", actionInfo.removalDisplayMode)
    putBoolean("battery_optimized", ignoringBatteryOptimizations)
}

/**
 * The sha256 comes from the caller, not from ScanResult, and may be null.
 */
fun Bundle.putScanResult(result: ScanResult, sha256: String?) {
    putString("package_name", result.packageName)
    putString("target_path", result.targetPath)
    putInt("result_code", result.resultCode)
    putString("description", result.description)
    putString("sha256", sha256)
}

/**
 * The package name is passed apart from the rooting result and may be null.
 */
fun Bundle.putRootingResult(packageName: String?, result: RootingResult) {
    putString("package_name", packageName)
    putInt("rooting_type", result.type)
    putString("rooting_path", result.path)
    putString("description", result.description)
}

fun Bundle.putScanComplete(packageName: String?, totalTargetNumber: Int) {
    putString("package_name", packageName)
    putInt("total_target", totalTargetNumber)
}

/**
 * update_result and result_code hold two separate ints from the caller.
 */
fun Bundle.putUpdateEngineComplete(packageName: String?, updateResult: Int, result: Int) {
    putString("package_name", packageName)
    putInt("update_result", updateResult)
    putInt("result_code", result)
}

/**
 * updateState may be of any type and is stored as its toString(), or as null when null; for
 * example an Integer 3 becomes "3". manager_version is an Int and is always written.
 */
fun Bundle.putEntryPathInstallCheck(uri: String?, requestType: String?, updateState: Any?, errorCode: String?,
                                    resultMessage: String?, mainUrl: String?, referrer: String?, managerVersion: Int) {
    putString("entry_uri", uri)
    putString("request_type", requestType)
    putString("update_state", updateState?.toString())
    putString("error_code", errorCode)
    putString("result_message", resultMessage)
    putString("main_url", mainUrl)
    putString("referrer", referrer)
    putInt("manager_version", managerVersion)
}

/*
 * Callbacks a module uses to close its host screen or retitle it.
 */
package net.melvivio.droidx3.apk.moduleinterface

interface IActivityController {
    fun requestFinish()
    fun updateTitle(title: String)
}

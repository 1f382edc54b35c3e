/*
 * Acts on each connectivity value for the view model: a connected state triggers a project cache
 * refresh through ProjectCacheRefresher, a disconnected one shows the localized connection-error
 * message.
 */
package com.ralrolin.faceoff.ui.screens.create

import com.ralrolin.faceoff.FaceOffApp
import com.ralrolin.faceoff.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProSubscriptionCollector(private val model: CreateViewModel) {

    // Refreshes the project cache when connected, otherwise reports a connection error
    suspend fun run(isConnected: Boolean) {
        with(model) {
            if (isConnected) {
                // The refresh runs on IO while the caller's collectLatest still awaits it, so a
                // later connectivity change cancels it.
                withContext(Dispatchers.IO) {
                    ProjectCacheRefresher(model).run()
                }
            } else {
                FaceOffApp.context().getString(
                    R.string.connection_error
                ).let {
                    errorMessageHandler.showMessage(it)
                }
            }
        }
    }
}

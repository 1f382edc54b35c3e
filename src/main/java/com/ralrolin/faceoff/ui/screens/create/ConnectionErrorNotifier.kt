/*
 * Looks up the localized connection-error string from the application context and hands it to the
 * view model's error message handler.
 */
package com.ralrolin.faceoff.ui.screens.create

import com.ralrolin.faceoff.FaceOffApp
import com.ralrolin.faceoff.R

internal class ConnectionErrorNotifier(private val model: CreateViewModel) {

    suspend fun run() {
        with(model) {
            FaceOffApp.context().getString(
                R.string.connection_error
            ).let {
                errorMessageHandler.showMessage(it)
            }
        }
    }
}

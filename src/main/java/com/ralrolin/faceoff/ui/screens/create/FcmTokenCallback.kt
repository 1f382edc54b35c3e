/*
 * Receives the messaging token once its task completes and, for a non-empty token, updates it
 * through FcmTokenUpdater on the IO dispatcher in the view model's scope.
 */
package com.ralrolin.faceoff.ui.screens.create

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FcmTokenCallback(private val model: CreateViewModel): Function1<String?, Unit> {

    override fun invoke(token: String?) {
        if (!token.isNullOrEmpty()) {
            model.viewModelScope.launch(Dispatchers.IO) {
                FcmTokenUpdater(model, token).run()
            }
        }
    }
}

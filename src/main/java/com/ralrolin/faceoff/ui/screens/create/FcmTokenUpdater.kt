/*
 * Sends a push token to the backend through the CreateViewModel's ApiService. A network or HTTP
 * failure only logs a warning and does not fail.
 */
package com.ralrolin.faceoff.ui.screens.create

import api.TokenRequest
import java.io.IOException
import retrofit2.HttpException

internal class FcmTokenUpdater(private val model: CreateViewModel, private val token: String) {

    /**
     * A failed upload is dropped; the next start sends the token again.
     */
    suspend fun run() {
        with(model) {
            try {
                // Exceptions of any other type still reach the caller.
                apiService.registerToken(TokenRequest(token))
            } catch (e: IOException) {
                android.util.Log.w("FcmTokenUpdater", "token not sent", e)
            } catch (e: HttpException) {
                android.util.Log.w("FcmTokenUpdater", "token not sent", e)
            }
        }
    }
}

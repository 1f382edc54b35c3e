package com.ralrolin.faceoff.ui.screens.iap

/**
 * What the purchase screen asks of its activity.
 */
class IapCallbacks(private val activity: IapActivity) {
    fun close() = activity.finish()

    fun restore() = activity.subscriptionManager.restore()
}

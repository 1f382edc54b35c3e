/*
 * Copies the paywall-visible flag from each preferences snapshot into the view model, treating a
 * missing key as false.
 */
package com.ralrolin.faceoff.ui.screens.create

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import preferences.PreferenceKeys

internal class ProStatusCollector(private val model: CreateViewModel) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        with(model) {
            isPaywallVisible.value = value[PreferenceKeys.PAYWALL_VISIBLE] ?: false
        }
    }
}

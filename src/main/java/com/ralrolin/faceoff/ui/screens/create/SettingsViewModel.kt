/*
 * Keeps a debug-device flag for the settings screen. On creation it loads the stored flag,
 * replaces it with the live device check and saves that. If the config enforces debug mode, it
 * then forces the flag to true. It also passes on the subscription manager's state.
 */
package com.ralrolin.faceoff.ui.screens.create

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import config.AppConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import managers.DeviceManager
import preferences.PreferenceKeys
import ql.SubscriptionManager

@HiltViewModel
class SettingsViewModel @Inject constructor(
    val valueStore: DataStore<Preferences>,
    val deviceManager: DeviceManager,
    val subscriptionManager: SubscriptionManager
) : ViewModel() {

    /**
     * Starts false until the init coroutine runs, so observers may see false, then the saved
     * value, then the actual one.
     */
    val debugEnabled = MutableStateFlow(false)
    val subscriptionStatus = subscriptionManager.subscriptionState

    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Show the stored value first, then replace it with the device's actual state
                val saved = valueStore.data.map { it[PreferenceKeys.DEBUG_DEVICE] ?: false }.first()
                debugEnabled.value = saved
                val actual = deviceManager.isDebugDevice()
                debugEnabled.value = actual
                // Saving the live result makes it the shown value on the next launch.
                valueStore.edit { it[PreferenceKeys.DEBUG_DEVICE] = actual }
                // When enforced, true overrides the device result in both the store and the flow.
                if (AppConfig.ENFORCE_DEBUG_DEVICE) {
                    valueStore.edit { it[PreferenceKeys.DEBUG_DEVICE] = true }
                    debugEnabled.value = true
                }
            }
        }
    }
}

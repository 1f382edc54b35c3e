/*
 * Turns the monetization manager's premium flag and purchase events into one stream of UI events.
 * At creation, two coroutines forward both sources into uiEvents: a non-premium user yields true,
 * a premium user yields null, and purchase states pass through unchanged.
 */
package com.ralrolin.faceoff.ui.screens.monetization

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import monetization.MonetizationManager

@HiltViewModel
class MonetizationViewModel @Inject constructor(
    val monetizationManager: MonetizationManager,
) : ViewModel() {

    val entitlementState = monetizationManager.isPremium
    val purchaseState = monetizationManager.purchaseEvents
    /**
     * With replay = 1, a collector that subscribes later still gets the latest value from either
     * source, which may be true, null or a purchase state.
     */
    val uiEvents = MutableSharedFlow<Any?>(replay = 1)

    init {
        viewModelScope.launch {
            entitlementState.collectLatest { premium ->
                uiEvents.emit(if (premium) null else true)
            }
        }

        viewModelScope.launch {
            purchaseState.collectLatest { state ->
                uiEvents.emit(state)
            }
        }
    }

}

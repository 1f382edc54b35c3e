/*
 * Watches the ad manager's state stream and, each time it reports the not-ready state, copies the
 * paired UI data into adNotReadyState and opens the bottom sheet; nothing here collapses it again.
 */
package com.ralrolin.faceoff.ui.ad

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import monetization.MonetizationManager
import ads.AdManager
import adstatus.AdLoadStatus
import adstatus.AdUiState
import sheet.BottomSheetState

@HiltViewModel
class AdIsNotReadyViewModel @Inject constructor(
    monetizationManager: MonetizationManager,
    private val adManager: AdManager,
) : ViewModel() {

    val expandState = MutableStateFlow(BottomSheetState.Collapsed)
    /**
     * Holds Unknown with no extra data until the first not-ready state arrives; any other manager
     * state leaves both flows unchanged.
     */
    val adNotReadyState = MutableStateFlow(AdUiState(AdLoadStatus.Unknown, null))

    init {
        viewModelScope.launch {
            adManager.state.collectLatest { state ->
                if (state.first == AdManager.AdManagerState.AdIsNotReady) {
                    adNotReadyState.value = state.second
                    // Written after the UI data, so a collector reacting to the expansion reads
                    // the matching data.
                    expandState.value = BottomSheetState.Expanded
                }
            }
        }
    }
}

/*
 * Waits two seconds after creation, then asks the ad manager whether an ad is ready and, if so,
 * moves the sheet from Collapsed to Expanding; otherwise it stays collapsed.
 */
package com.ralrolin.faceoff.ui.ad

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ads.AdManager
import sheet.BottomSheetState

@HiltViewModel
class PersonalizeAdViewModel @Inject constructor(
    private val adManager: AdManager,
) : ViewModel() {
    val expandState = MutableStateFlow(BottomSheetState.Collapsed)

    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Short pause before checking whether the sheet should be shown
                delay(2000L)
                // The check and the state write run on the main dispatcher, and because the launch
                // belongs to viewModelScope, a ViewModel cleared during the delay never checks.
                withContext(Dispatchers.Main) {
                    if (adManager.isAdReady()) {
                        expandState.value = BottomSheetState.Expanding
                    }
                }
            }
        }
    }
}

/*
 * Draws two ad panels from two view models' sheet states: a personalisation panel, and an
 * ad-not-ready panel showing the ad UI state's message. Each Close button writes Collapsed to its
 * own view model's expandState, which hides that panel on the next composition.
 */
package com.ralrolin.faceoff.ui.ad

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import sheet.BottomSheetState

@Composable
fun AdSheets(personalizeAdViewModel: PersonalizeAdViewModel, adIsNotReadyViewModel: AdIsNotReadyViewModel) {
    val personalizeState by personalizeAdViewModel.expandState.collectAsState()
    val notReadyState by adIsNotReadyViewModel.expandState.collectAsState()
    val adNotReady by adIsNotReadyViewModel.adNotReadyState.collectAsState()
    // Shown while expanding as well as expanded; the not-ready panel needs Expanded.
    if (personalizeState == BottomSheetState.Expanding || personalizeState == BottomSheetState.Expanded) {
        Column {
            Text("Personalise your ads")
            TextButton(onClick = { personalizeAdViewModel.expandState.value = BottomSheetState.Collapsed }) { Text("Close") }
        }
    }
    if (notReadyState == BottomSheetState.Expanded) {
        Column {
            Text(adNotReady.message ?: "The ad is not ready")
            TextButton(onClick = { adIsNotReadyViewModel.expandState.value = BottomSheetState.Collapsed }) { Text("Close") }
        }
    }
}

/*
 * Shows the onboarding items as a single-choice list backed by the view model's selection. The
 * Continue button calls finish whether or not an item is chosen.
 */
package com.ralrolin.faceoff.ui.screens.onboarding

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

@Composable
fun OnboardingScreen(viewModel: OnboardingViewModel) {
    val items by viewModel.onboardingItems.collectAsState()
    val selection by viewModel.selection.collectAsState()
    Text("Welcome", style = MaterialTheme.typography.headlineSmall)
    items.forEach { item ->
        Row(Modifier.selectable(selection?.item == item) { viewModel.select(OnboardingSelection(item)) }) {
            RadioButton(selected = selection?.item == item, onClick = null)
            Text(item.title)
        }
    }
    Button(onClick = viewModel::finish) { Text("Continue") }
}

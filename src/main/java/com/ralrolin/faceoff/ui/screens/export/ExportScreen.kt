/*
 * Shows the export model's selected project and one of its results at a time; Previous and Next
 * step through the project's template list. The position is found by equality in that list, and
 * both buttons are enabled from it.
 */
package com.ralrolin.faceoff.ui.screens.export

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The opened project's results, one at a time; the image is a placeholder.
 */
@Composable
fun ExportScreen(viewModel: ExportViewModel, onDismiss: () -> Unit) {
    val project by viewModel.selectedProject.collectAsState()
    val template by viewModel.selectedTemplate.collectAsState()
    val saving by viewModel.isSaving.collectAsState()
    val templates = project?.templates.orEmpty()
    // -1 when no template is selected, or when it is not in this project's list.
    val position = templates.indexOf(template)
    Text(project?.name.orEmpty(), style = MaterialTheme.typography.titleLarge)
    template?.let {
        Box(Modifier.size(160.dp).background(Color(0xFF7E57C2)))
        // Shown one-based, e.g. position 0 of 3 reads Result 1 of 3.
        Text("Result ${position + 1} of ${templates.size}: ${it.config.type}")
    }
    if (saving) Text("Saving…")
    Row {
        Button(onClick = { viewModel.selectAdjacentTemplate(false) }, enabled = position > 0) { Text("Previous") }
        // Enabled only before the last item: with 3 results, at positions 0 and 1. A position of
        // -1 disables it.
        Button(onClick = { viewModel.selectAdjacentTemplate(true) }, enabled = position in 0 until templates.size - 1) {
            Text("Next")
        }
    }
    TextButton(onClick = {
        viewModel.dismissExportBottomSheet()
        onDismiss()
    }) { Text("Close") }
}

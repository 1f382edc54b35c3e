/*
 * Lets the user choose which character kinds to add and fill each one with photos from the picker,
 * one kind at a time. The local filling value remembers which group opened the picker, so the
 * result goes to that group's entries in CharacterViewModel. Readiness comes from the model.
 */
package com.ralrolin.faceoff.ui.screens.create.character

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ralrolin.faceoff.ui.screens.medias.MediasActivity
import il.CharacterGroup
import model.CharacterKind

/**
 * A new character: the groups to fill, each with photos from the picker.
 */
@Composable
fun CharacterInfoScreen(viewModel: CharacterViewModel, onBack: () -> Unit) {
    val selection by viewModel.selection.collectAsState()
    val filters by viewModel.filters.collectAsState()
    val ready by viewModel.ready.collectAsState()
    // Plain remember, so the pending group is lost on recreation, and a picker result that arrives
    // after it is ignored.
    var filling by remember { mutableStateOf<CharacterGroup?>(null) }
    val picker = rememberLauncherForActivityResult(MediasActivity.MediasContract()) { items ->
        filling?.let { group -> viewModel.setEntries(group, items.map { CharacterGroup(group.kind, it.path) }) }
    }
    CharacterKind.entries.forEach { kind ->
        val group = CharacterGroup(kind)
        Row {
            Checkbox(checked = group in selection, onCheckedChange = { viewModel.select(group, it) })
            Text(kind.name)
            if (group in selection) {
                Button(onClick = {
                    filling = group
                    picker.launch(MediasActivity.MediasActivityInput(minMediaCount = 10, maxMediaCount = 20))
                }) { Text("Photos: ${filters[group]?.size ?: 0}") }
            }
        }
    }
    Text(if (ready) "Ready" else "Each selected group needs 10 photos")
    TextButton(onClick = onBack) { Text("Back") }
}

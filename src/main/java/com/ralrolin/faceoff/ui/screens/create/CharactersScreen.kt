/*
 * Lets the user pick characters for the chosen template, grouped by kind, and start a creation
 * from them or from picked photos. The grouped characters, the selection, the sheet state and the
 * template are read from CreateViewModel, and every click goes back to that model. The selection
 * maps each kind to at most one character. Both ways to create call createTemplate first and then
 * navigate to CREATE.
 */
package com.ralrolin.faceoff.ui.screens.create

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.ralrolin.faceoff.ui.screens.create.CreateActivity.CreateScreen
import com.ralrolin.faceoff.ui.screens.medias.MediasActivity
import model.CharacterKind
import sheet.BottomSheetState

/**
 * The CHARACTERS destination: one character per kind for the chosen template, or photos instead.
 */
@Composable
internal fun CharactersScreen(activity: CreateActivity, navigate: (CreateScreen) -> Unit) {
    // remember keeps one lazy viewModels delegate across recompositions. The model is scoped to
    // the activity, so CreateDestination gets the same instance and the same selection.
    val viewModel by remember { activity.viewModels<CreateViewModel>() }
    val groups by viewModel.groupedSelections.collectAsState()
    val selected by viewModel.selectedCharacters.collectAsState()
    val sheetState by viewModel.selectCharacterSheetState.collectAsState()
    val template by viewModel.creationTemplate.collectAsState()
    val picker = rememberLauncherForActivityResult(MediasActivity.MediasContract()) { items ->
        if (items.isNotEmpty()) {
            // Photos go under the template's kind, or WOMAN when no template is set, e.g. three
            // photos for a PET template give {PET: [p1, p2, p3]}.
            viewModel.createTemplate(mapOf((template?.kind ?: CharacterKind.WOMAN) to items.map { it.path }))
            navigate(CreateScreen.CREATE)
        }
    }
    Text(template?.templatePackModel?.name.orEmpty(), style = MaterialTheme.typography.titleLarge)
    Row {
        // null means no kind filter; People filters by WOMAN alone.
        mapOf("All" to null, "People" to CharacterKind.WOMAN, "Pets" to CharacterKind.PET).forEach { (label, kind) ->
            TextButton(onClick = { viewModel.filterCharacters(kind) }) { Text(label) }
        }
    }
    groups.forEach { (kind, characters) ->
        Text(kind.name, style = MaterialTheme.typography.titleMedium)
        Row {
            characters.forEach { character ->
                val isSelected = selected[kind] == character
                FilterChip(
                    selected = isSelected,
                    onClick = { viewModel.selectCharacter(kind, if (isSelected) null else character) },
                    label = { Text("Character ${character.id}") }
                )
            }
        }
    }
    Button(onClick = { viewModel.updateSelectCharacterBottomSheetState(BottomSheetState.Expanded) }) {
        // Counts only kinds with a non-null character, e.g. {WOMAN: c1, PET: null} shows 1.
        Text("Selected: ${selected.values.count { it != null }}")
    }
    if (sheetState == BottomSheetState.Expanded) {
        Column {
            selected.forEach { (kind, character) -> character?.let { Text("${kind.name}: Character ${it.id}") } }
            Button(onClick = {
                viewModel.createTemplate()
                navigate(CreateScreen.CREATE)
            }) { Text("Create") }
            TextButton(onClick = viewModel::dismissSelectCharacterBottomSheet) { Text("Close") }
        }
    }
    Button(onClick = { picker.launch(MediasActivity.MediasActivityInput(minMediaCount = 1, maxMediaCount = 10)) }) {
        Text("From photos")
    }
    TextButton(onClick = { navigate(CreateScreen.CREATE_CHARACTER_INFO) }) { Text("New character") }
    TextButton(onClick = { navigate(CreateScreen.CREATE) }) { Text("Back") }
}

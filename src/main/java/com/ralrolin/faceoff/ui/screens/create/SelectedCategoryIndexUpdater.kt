/*
 * Receives the combined configs and male preference and writes the matching category index into
 * the view model's selected-index flow.
 */
package com.ralrolin.faceoff.ui.screens.create

import kotlinx.coroutines.flow.FlowCollector
import model.CharacterKind
import template.TemplateConfig

internal class SelectedCategoryIndexUpdater(private val model: CreateViewModel) : FlowCollector<Pair<List<TemplateConfig>, Boolean>> {

    // Selects the first config of the preferred kind, falling back to the first one
    override suspend fun emit(value: Pair<List<TemplateConfig>, Boolean>) {
        with(model) {
            val characterKind = if (value.second) CharacterKind.MAN else CharacterKind.WOMAN
            var selectedCategoryIndex: Int =
                value.first.indexOfFirst { item ->
                    item.kind == characterKind
                }
            // indexOfFirst gives -1 when nothing matches, for example preferring MAN with configs
            // [WOMAN, WOMAN], so index 0 is used; an empty list also ends at 0.
            if (selectedCategoryIndex < 0) {
                selectedCategoryIndex = 0
            }
            _selectedCategoryIndex.value = selectedCategoryIndex
        }
    }
}

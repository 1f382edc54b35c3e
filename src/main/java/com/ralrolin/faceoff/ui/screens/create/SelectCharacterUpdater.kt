/*
 * Replaces the selection map with a copy holding the given character for its kind, so StateFlow
 * observers see a new map.
 */
package com.ralrolin.faceoff.ui.screens.create

import entity.Character
import model.CharacterKind

internal class SelectCharacterUpdater(private val model: CreateViewModel, private val characterKind: CharacterKind, private val selectedCharacter: Character?) {

    suspend fun run() {
        with(model) {
            val map = selectCharacterState.value.toMutableMap()
            map[characterKind] = selectedCharacter
            selectCharacterState.value = map
        }
    }
}

package com.ralrolin.faceoff.ui.screens.create

import entity.Character
import model.CharacterKind

internal class CharactersFilter: Function2<List<Character>, CharacterKind?, List<Character>> {

    // Keeps the characters that are human exactly when the selected kind is human
    override fun invoke(
        characters: List<Character>,
        selectedKind: CharacterKind?
    ) = characters.filter {
        // A null kind keeps everything. A human kind keeps only human characters, and a non-human
        // kind only non-human ones.
        selectedKind == null || !(selectedKind.isHuman() || it.kind.isHuman()) ||
            (selectedKind.isHuman() && it.kind.isHuman())
    }
}

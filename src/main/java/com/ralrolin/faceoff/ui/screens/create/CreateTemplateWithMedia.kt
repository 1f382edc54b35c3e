package com.ralrolin.faceoff.ui.screens.create

import com.ralrolin.faceoff.project.ProcessException
import model.CharacterKind
import project.ProjectTemplate

internal class CreateTemplateWithMedia(private val template: ProjectTemplate, private val model: CreateViewModel, private val mediaMap: Map<CharacterKind, List<String>>) {

    suspend fun run() {
        with(model) {
            // The selection is read when this runs, not when createTemplate was called, so later
            // selection changes are included.
            val characterIds = selectedCharacters.value.values.filterNotNull().map { it.id }
            val error = runCatching {
                projectUseCases.createProject(template, characterIds, mediaMap)
            }.exceptionOrNull()
            // Only a ProcessException reaches the user; any other failure, cancellation included,
            // is dropped without a message.
            if (error is ProcessException) {
                showError(error.error.errorStrId)
            }
        }
    }
}

/*
 * Creates a project from the chosen template, the characters selected in the view model and a
 * per-kind media map, and reports failures through the view model's error display.
 */
package com.ralrolin.faceoff.ui.screens.create

import com.ralrolin.faceoff.project.ProcessException
import kotlin.coroutines.cancellation.CancellationException
import model.CharacterKind
import project.ProjectTemplate
import sl.ProcessError

internal class CreateTemplateWithMedia(private val template: ProjectTemplate, private val model: CreateViewModel, private val mediaMap: Map<CharacterKind, List<String>>) {

    suspend fun run() {
        with(model) {
            // The selection is read when this coroutine runs, not when createTemplate was called;
            // kinds mapped to null are skipped.
            val characterIds = selectedCharacters.value.values.filterNotNull().map { it.id }
            val error = runCatching {
                // The media map is passed on as given, keyed by character kind.
                projectUseCases.createProject(template, characterIds, mediaMap)
            }.exceptionOrNull()
            // A ProcessException shows its own message and any other failure the creation error;
            // a cancellation shows nothing.
            if (error is ProcessException) {
                showError(error.error.errorStrId)
            } else if (error != null && error !is CancellationException) {
                showError(ProcessError.CREATION_FAILED.errorStrId)
            }
        }
    }
}

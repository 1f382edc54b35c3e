/*
 * Creates a project from the chosen template and the given character selections with no media, and
 * reports failures through the view model's error display.
 */
package com.ralrolin.faceoff.ui.screens.create

import com.ralrolin.faceoff.project.ProcessException
import entity.Character
import kotlin.coroutines.cancellation.CancellationException
import model.CharacterKind
import project.ProjectTemplate
import sl.ProcessError

internal class CreateDefaultTemplate(private val template: ProjectTemplate, private val model: CreateViewModel, private val selections: Map<CharacterKind, Character?>) {

    suspend fun run() {
        with(model) {
            // Kinds mapped to null are dropped, so only characters actually chosen are sent;
            // createTemplate() took this map before launching, so later selection changes don't
            // affect it.
            val characterIds = selections.values.filterNotNull().map { it.id }
            val error = runCatching {
                projectUseCases.createProject(template, characterIds, emptyMap())
            }.exceptionOrNull()
            // A ProcessException carries its own message resource, other failures show the generic
            // creation error, and a CancellationException is not reported.
            if (error is ProcessException) {
                showError(error.error.errorStrId)
            } else if (error != null && error !is CancellationException) {
                showError(ProcessError.CREATION_FAILED.errorStrId)
            }
        }
    }
}

/*
 * Asks the create screen's project use cases for a project built from media alone, and turns any
 * failure into an error message on that screen.
 */
package navigation

import com.ralrolin.faceoff.project.ProcessException
import com.ralrolin.faceoff.ui.screens.create.CreateViewModel
import kotlin.coroutines.cancellation.CancellationException
import model.CharacterKind
import sl.ProcessError

/**
 * Creates a project from the picked media alone, with no template and no characters.
 */
class MediaProjectCreator(private val model: CreateViewModel, private val media: Map<CharacterKind, List<String>>) {

    suspend fun run() {
        with(model) {
            val error = runCatching {
                projectUseCases.createProject(null, emptyList(), media)
            }.exceptionOrNull()
            // A ProcessException shows its own error text and any other failure shows
            // CREATION_FAILED's. runCatching also catches cancellation, which shows nothing.
            if (error is ProcessException) {
                showError(error.error.errorStrId)
            } else if (error != null && error !is CancellationException) {
                showError(ProcessError.CREATION_FAILED.errorStrId)
            }
        }
    }
}

package dm

import com.ralrolin.faceoff.ui.screens.create.project.ProjectsViewModel
import vl.Project

/**
 * Makes the finished project the current one.
 */
class ProjectSavedAction(private val model: ProjectsViewModel, private val result: Project) {
    operator fun invoke() {
        model.currentProject = result
    }
}

/*
 * Drives the project screens: stored projects come from the repository's DAO as an eagerly
 * collected state flow, and bottom-sheet and edit-project state sit in private mutable flows with
 * read-only views. finishCreation marks a project completed only when finishing yields a result,
 * then announces the save; deleteProject logs an analytics event, then removes the project in the
 * background.
 */
package com.ralrolin.faceoff.ui.screens.create.project

import androidx.lifecycle.ViewModel
import analytics.AnalyticManager
import analytics.AnalyticsEvents
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dm.ProjectSavedAction
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import project.GenerationManager
import sheet.BottomSheetState
import ul.ProjectInfoRepository
import vl.Project
import wl.ErrorMessageHandler

@HiltViewModel
class ProjectsViewModel @Inject constructor(
    val projectUseCases: GenerationManager,
    val projectInfoRepository: ProjectInfoRepository,
    errorMessageHandler: ErrorMessageHandler,
) : ViewModel() {
    internal var currentProject: Project? = null

    /**
     * Starts as an empty list until the query first emits.
     */
    val projects = projectInfoRepository.dao.queryProjects()
        .stateIn(viewModelScope, SharingStarted.Eagerly, listOf())

    private val mutableSheetState: MutableStateFlow<BottomSheetState> =
        MutableStateFlow(BottomSheetState.Collapsed)
    val sheetState = mutableSheetState.asStateFlow()

    private val mutableEditProject: MutableStateFlow<Project?> = MutableStateFlow(null)
    val editProject = mutableEditProject.asStateFlow()

    suspend fun finishCreation(project: Project) {
        // Skipped when finish returns null; inside run, this is finish's result, which is later
        // handed to the saved action.
        projectUseCases.finish(project)?.run {
            val newProject = project.copy(
                completed = true
            )
            // Awaited in the caller's coroutine, so the update completes before the saved action
            // is launched.
            projectInfoRepository.update(newProject)
            viewModelScope.launch { ProjectSavedAction(this@ProjectsViewModel, this@run)() }
        }
    }

    fun deleteProject(projectInfo: Project) {
        projectInfo.run {
            // analytics
            val templates = templates.map { template ->
                template.template.id
            }
            // Logged before the delete is launched, so the event is sent whether or not the delete
            // later succeeds.
            AnalyticManager.logEvent(
                AnalyticsEvents.ProjectDeleted(
                    project = id,
                    width = width,
                    height = height,
                    media = name,
                    templates = templates
                )
            )
        }
        viewModelScope.launch(Dispatchers.IO) {
            projectInfoRepository.delete(projectInfo)
        }
    }

    fun updateEditProjectBottomSheetState(action: BottomSheetState) {
        // Set inside a launched coroutine, so sheetState may not yet hold the new value when this
        // call returns.
        viewModelScope.launch { mutableSheetState.value = action }
    }
}

/*
 * Keeps the export screen's state in flows: a project picked by name from the repository's project
 * query, and a template inside it picked by its config index. Both picks are built with combine
 * and stateIn on viewModelScope, start eagerly with null, and update when the database, the name
 * or the index changes. Collectors started in init copy saving events into isSaving, clear the
 * template-changing flag after each index change, and track whether the current template is
 * IMG2IMG. selectAdjacentTemplate steps through the project's template list.
 */
package com.ralrolin.faceoff.ui.screens.export

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import export.ExportState
import templates.TemplateType
import exporter.Exporter
import monetization.MonetizationManager
import events.MonetizationEvent
import javax.inject.Inject
import project.GenerationManager
import kotlinx.coroutines.launch
import ul.ProjectInfoRepository
import vl.Project
import wl.ErrorMessageHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import sheet.BottomSheetState

@HiltViewModel
class ExportViewModel @Inject constructor(
    private val projectUseCases: GenerationManager,
    private val errorMessageHandler: ErrorMessageHandler,
    application: Application,
    private val monetizationManager: MonetizationManager,
    private val projectInfoRepository: ProjectInfoRepository
) : AndroidViewModel(application) {
    val exportState: MutableStateFlow<ExportState> = MutableStateFlow(ExportState.Exporting)
    val exportProgress: MutableStateFlow<Float> = MutableStateFlow(0.0f)
    val bottomSheetState: MutableStateFlow<BottomSheetState> = MutableStateFlow(BottomSheetState.Collapsed)
    val bottomSheetStateFlow: StateFlow<BottomSheetState> = bottomSheetState.asStateFlow()
    private val isTemplateChanging: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isTemplateChangingFlow: StateFlow<Boolean> = isTemplateChanging.asStateFlow()
    val isImg2ImgTemplate: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val isImg2ImgTemplateFlow: StateFlow<Boolean> = isImg2ImgTemplate.asStateFlow()
    lateinit var projectsState: Flow<List<Project>>

    val selectedProjectName = MutableStateFlow("")

    /**
     * Null until the query emits, or when no project has exactly this name; with duplicate names,
     * find takes the first.
     */
    val selectedProject = projectInfoRepository.dao.queryProjects()
        .combine(selectedProjectName) { projects, name ->
            projects.find { it.name == name }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            null
        )

    /**
     * Starts at -1, so selectedTemplate is null unless some template's config.index is -1.
     */
    val selectedTemplateIndex = MutableStateFlow(-1)

    /**
     * Matches on config.index, not on list position; null when the project is null or no template
     * has that index.
     */
    val selectedTemplate = selectedProject.combine(selectedTemplateIndex) { project, index ->
        project?.templates?.find { it.config.index == index }
    }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            null
        )

    val isSaving = MutableStateFlow(false)

    var exportInfo: ExportInfo? = null

    init {
        viewModelScope.launch {
            monetizationManager.events.collectLatest { value ->
                if (value is MonetizationEvent.Saving) {
                    isSaving.value = value.isSaving
                }
            }
        }

        viewModelScope.launch {
            // A StateFlow drops equal values, so setting the same index again does not reach this
            // collector.
            selectedTemplateIndex.collectLatest {
                isTemplateChanging.value = false
            }
        }

        viewModelScope.launch {
            // A null template yields false, which replaces the initial true.
            selectedTemplate.collectLatest { template ->
                isImg2ImgTemplate.value = (template?.config?.type == TemplateType.IMG2IMG)
            }
        }
    }

    fun dismissExportBottomSheet() {
        viewModelScope.launch {
            bottomSheetState.value = BottomSheetState.Collapsing
        }
    }

    /**
     * Returns true only when a neighbour exists at the list position next to the current one. For
     * example, with three templates and the current one at position 2, forward gives 3, and
     * getOrNull returns null, so the result is false.
     */
    fun selectAdjacentTemplate(forward: Boolean): Boolean {
        selectedProject.value?.templates?.let { templates ->
            val currentIndex = templates.indexOf(selectedTemplate.value)
            // indexOf gives -1 when no template is selected or the selected one is not in the
            // list.
            if (currentIndex >= 0) {
                val targetIndex = if (forward) currentIndex + 1 else currentIndex - 1
                templates.getOrNull(targetIndex)?.let { templateResult ->
                    viewModelScope.launch {
                        // Set before the index change so the collector on selectedTemplateIndex
                        // can reset it to false.
                        isTemplateChanging.value = true
                        selectedTemplateIndex.value = templateResult.config.index
                    }
                    return true
                }
            }
        }

        return false
    }

    /**
     * Pairs the target Uri with the chosen export format.
     */
    data class ExportInfo(
        val uri: Uri,
        val type: Exporter.ExportFormat
    )
}

/*
 * Casts each upstream value to a ProjectSelection and forwards only its template configs to the
 * downstream collector.
 */
package com.ralrolin.faceoff.ui.screens.create

import kotlinx.coroutines.flow.FlowCollector
import model.ProjectSelection
import template.TemplateConfig

public class SelectedProjectsCollector<T>(private val downstream: FlowCollector<List<TemplateConfig>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as ProjectSelection).templateConfigs)
    }
}

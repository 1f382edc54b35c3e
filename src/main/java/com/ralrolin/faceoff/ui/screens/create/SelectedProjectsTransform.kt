/*
 * Wraps an upstream flow so that each collection goes through a SelectedProjectsCollector,
 * exposing only the template configs of each emitted selection.
 */
package com.ralrolin.faceoff.ui.screens.create

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import template.TemplateConfig

public class SelectedProjectsTransform(private val upstream: Flow<*>) : Flow<List<TemplateConfig>> {
    override suspend fun collect(collector: FlowCollector<List<TemplateConfig>>) {
        upstream.collect(SelectedProjectsCollector(collector))
    }
}

package model

import template.TemplateConfig

/**
 * The template configs of the loaded config, one per character kind.
 */
data class ProjectSelection(val templateConfigs: List<TemplateConfig> = emptyList())

package entity

import templates.TemplateType

/**
 * One generated result of a project; a project's list is stored as JSON in template_results.
 */
data class TemplateResult(val template: Template, val config: Config) {
    data class Template(val id: String)

    data class Config(val index: Int, val type: TemplateType, val width: Int, val height: Int)
}

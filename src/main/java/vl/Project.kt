package vl

import entity.TemplateResult

/**
 * A row of project_info_v2. Mapped columns: id, template_pack_id (templatePackId), template_pack_name
 * (name), category_name (categoryName), creation_time (creationTime), is_new (stored as !completed)
 * and template_results (templates, as JSON); item_count is written as templates.size, and width and
 * height are derived from the first template result. The other columns keep their neutral values.
 */
data class Project(
    val id: String,
    val templatePackId: Long,
    val name: String,
    val categoryName: String,
    val creationTime: Long,
    val completed: Boolean,
    val templates: List<TemplateResult>
) {
    val width: Int get() = templates.firstOrNull()?.config?.width ?: 0
    val height: Int get() = templates.firstOrNull()?.config?.height ?: 0
}

package project

import model.CharacterKind
import template.TemplatePackModel

/**
 * The template pack chosen for the next project, with the category and config it was chosen in.
 */
data class ProjectTemplate(
    val templatePackModel: TemplatePackModel,
    val categoryName: String,
    val templateName: String,
    val kind: CharacterKind
)

package template

import model.CharacterKind

/**
 * The templates offered for one character kind, in named categories.
 */
data class TemplateConfig(val name: String, val kind: CharacterKind, val categories: List<TemplateCategory>)

data class TemplateCategory(val name: String, val templatePacks: List<TemplatePackModel>)

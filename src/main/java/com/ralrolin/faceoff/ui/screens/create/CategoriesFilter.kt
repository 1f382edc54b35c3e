/*
 * Returns the categories of the template config at the selected index, or an empty list if no
 * config sits there.
 */
package com.ralrolin.faceoff.ui.screens.create

import template.TemplateConfig

internal class CategoriesFilter :
    Function2<Int, List<TemplateConfig>, List<*>> {

    override fun invoke(selectedCategoryIndex: Int, templateConfigs: List<TemplateConfig>): List<*> {
        return templateConfigs.getOrNull(selectedCategoryIndex)?.categories ?: listOf<Any?>()
    }
}

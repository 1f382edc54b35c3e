package com.ralrolin.faceoff.ui.screens.create

import template.TemplateConfig

/**
 * The Boolean passed in is prefersMale; downstream, true selects MAN.
 */
internal class CategoryCharacterCombiner(): Function2<List<TemplateConfig>, Boolean, Pair<List<TemplateConfig>, Boolean>> {

    override fun invoke(ids: List<TemplateConfig>, isPremium: Boolean): Pair<List<TemplateConfig>, Boolean> {
        return ids to isPremium
    }
}

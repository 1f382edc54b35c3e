/*
 * Pairs the latest template configs with the male-preference flag so that one collector receives
 * both values together.
 */
package com.ralrolin.faceoff.ui.screens.create

import template.TemplateConfig

/**
 * Downstream, a true prefersMale selects MAN.
 */
internal class CategoryCharacterCombiner(): Function2<List<TemplateConfig>, Boolean, Pair<List<TemplateConfig>, Boolean>> {

    override fun invoke(configs: List<TemplateConfig>, prefersMale: Boolean): Pair<List<TemplateConfig>, Boolean> {
        return configs to prefersMale
    }
}

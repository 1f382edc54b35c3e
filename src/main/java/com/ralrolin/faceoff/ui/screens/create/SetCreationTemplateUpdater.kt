/*
 * Records a chosen template pack as the view model's creation template, named after the currently
 * selected category config, then logs a bundle-selected analytics event describing the pack. The
 * category config is read from the view model at run time, so it reflects the selected index at
 * that moment.
 */
package com.ralrolin.faceoff.ui.screens.create

import analytics.AnalyticManager
import analytics.AnalyticsEvent
import analytics.AnalyticsEvents
import model.CharacterKind
import project.ProjectTemplate
import ql.SubscriptionManager
import template.TemplatePackModel

internal class SetCreationTemplateUpdater(
    private val templatePackModel: TemplatePackModel,
    private val model: CreateViewModel,
    private val categoryName: String
) {

    suspend fun run() {
        with(model) {
            // Kept on SubscriptionManager itself, outside this view model, before the creation
            // template changes.
            SubscriptionManager.lastTemplatePack = templatePackModel
            val currentCategory = getCurrentTemplateConfig()

            val templateName = currentCategory?.name.orEmpty()
            // Without a current config, the template name is empty and the kind falls back to
            // WOMAN.
            val kind = currentCategory?.kind ?: CharacterKind.WOMAN

            templateState.value = ProjectTemplate(
                templatePackModel, categoryName, templateName, kind
            )

            // withPhoto lists the ids of every item across all sections, flattened in section
            // order.
            val event = AnalyticsEvents.BundleSelectedEvent(
                count = templatePackModel.count,
                source = categoryName,
                sid = templatePackModel.sid,
                gender = templatePackModel.gender,
                template = currentCategory?.name.orEmpty(),
                withPhoto = templatePackModel.sections
                    .flatMap { it.items }
                    .map { it.id }
            )
            val analyticsEvent = AnalyticsEvent("Bundle_Selected")
            // Only non-null parameters are copied, so absent values are left out of the logged
            // event instead of being sent as null.
            for (param in event.parameters) {
                val value = param.value
                if (value != null) {
                    analyticsEvent.params[param.key] = value
                }
            }
            AnalyticManager.logEvent(analyticsEvent)
        }
    }
}

/*
 * Builds analytics events for bundle selection, paywall views and project deletion. The last two
 * are AnalyticsEvent subclasses, so their null parameters are dropped. BundleSelectedEvent keeps
 * its own ordered parameter map instead.
 */
package analytics

import paywall.SubscriptionSource

object AnalyticsEvents {
    enum class ActionSource { EXPORT }

    class BundleSelectedEvent(
        count: Int,
        source: String,
        sid: Long,
        gender: String,
        template: String,
        withPhoto: List<String>
    ) {
        /**
         * Insertion order is kept, and withPhoto is joined with commas, e.g. ["a","b"] becomes
         * "a,b".
         */
        val parameters: Map<String, Any?> = linkedMapOf(
            "count" to count,
            "source" to source,
            "sid" to sid,
            "gender" to gender,
            "template" to template,
            "with_photo" to withPhoto.joinToString(",")
        )
    }

    /**
     * source is sent by its enum name; a null source, offering or placement is left out.
     */
    class IapSeen(source: SubscriptionSource?, offeringId: String?, placement: String?) :
        AnalyticsEvent("IapSeen", "source" to source?.name, "offering" to offeringId, "placement" to placement)

    class ProjectDeleted(project: String, width: Int, height: Int, media: String, templates: List<String>) :
        AnalyticsEvent(
            "ProjectDeleted",
            "project" to project,
            "width" to width,
            "height" to height,
            "media" to media,
            "templates" to templates.joinToString(",")
        )
}

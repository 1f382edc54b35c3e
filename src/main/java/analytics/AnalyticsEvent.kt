package analytics

/**
 * A named event; parameters given with a null value are left out.
 */
open class AnalyticsEvent(val name: String, vararg values: Pair<String, Any?>) {
    val params: MutableMap<String, Any> = LinkedHashMap()

    init {
        for ((key, value) in values) {
            if (value != null) params[key] = value
        }
    }
}

package analytics

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AnalyticManager @Inject constructor() {

    companion object {
        /**
         * No analytics service is linked: events go to the log under the "Analytics" tag.
         */
        fun logEvent(event: AnalyticsEvent) {
            Log.i("Analytics", "${event.name} ${event.params}")
        }
    }
}

/*
 * Stand-in for the ad network's SDK, which can't be reached here: no ad loads unless a test's own
 * call to fill() gives one.
 */
package adnetwork

import android.app.Activity

object AdNetworkStandIn {
    @Volatile
    private var filledAd: String? = null

    fun fill(ad: String?) {
        filledAd = ad
    }

    fun load(activity: Activity, onLoaded: (String?) -> Unit) = onLoaded(filledAd)
}

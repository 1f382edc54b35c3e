/*
 * Tracks whether an ad has loaded and publishes that as a flow of a manager state paired with a UI
 * state. observe asks AdNetworkStandIn to load for an activity, and its callback replaces the
 * pair. A non-null ad means ready; null means no fill, with a message for the UI.
 */
package ads

import adnetwork.AdNetworkStandIn
import adstatus.AdLoadStatus
import adstatus.AdUiState
import android.app.Activity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AdManager @Inject constructor() {
    enum class AdManagerState { Loading, AdIsReady, AdIsNotReady }

    /**
     * Starts as Loading with status Unknown, and stays so until the first load callback arrives.
     */
    private val _state = MutableStateFlow(AdManagerState.Loading to AdUiState(AdLoadStatus.Unknown, null))
    val state: Flow<Pair<AdManagerState, AdUiState>> = _state.asStateFlow()

    fun isAdReady() = _state.value.first == AdManagerState.AdIsReady

    /**
     * Loads an ad from the ad network for the activity.
     */
    fun observe(activity: Activity) {
        AdNetworkStandIn.load(activity) { ad ->
            _state.value = if (ad != null) {
                AdManagerState.AdIsReady to AdUiState(AdLoadStatus.Loaded, null)
            } else {
                AdManagerState.AdIsNotReady to AdUiState(AdLoadStatus.NoFill, "No ad is available right now")
            }
        }
    }
}

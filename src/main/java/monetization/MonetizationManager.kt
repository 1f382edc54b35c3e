package monetization

import android.app.Activity
import events.MonetizationEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import ql.SubscriptionManager

/**
 * Purchases, as the screens see them.
 */
@Singleton
class MonetizationManager @Inject constructor(
    private val subscriptionManager: SubscriptionManager,
) {
    val isPremium: StateFlow<Boolean> = subscriptionManager.isPremium

    val purchaseEvents = subscriptionManager.purchaseResults

    /**
     * Saving(true) while a purchase is being saved to the user's account.
     */
    val events: Flow<MonetizationEvent> = subscriptionManager.purchaseSyncRequests.map { MonetizationEvent.Saving(it) }

    /**
     * Reads the purchases that the store holds, at the app's start.
     */
    fun initializeServices(activity: Activity) {
        subscriptionManager.restore()
    }
}

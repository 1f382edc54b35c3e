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
     * Saving(true) while a purchase is pending, Saving(false) once it has an outcome.
     */
    val events: Flow<MonetizationEvent> = subscriptionManager.subscriptionState.map {
        MonetizationEvent.Saving(it == SubscriptionManager.Status.Pending)
    }

    /**
     * Reads the purchases that the store holds, at the app's start.
     */
    fun initializeServices(activity: Activity) {
        subscriptionManager.restore()
    }
}

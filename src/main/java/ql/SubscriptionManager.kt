/*
 * Tracks owned store SKUs from StoreStandIn, and the onboarding and gender settings in DataStore,
 * exposing both as flows. buy marks the purchase Pending and asks StoreStandIn. It then re-reads
 * owned SKUs and reports the result on subscriptionState, purchaseResults and
 * purchaseSyncRequests. restore only re-reads owned SKUs. isPremium and purchasedSkus are derived
 * from ownedSkus, so each write to it updates them.
 */
package ql

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import billing.StoreStandIn
import com.android.billingclient.api.SkuDetails
import com.ralrolin.faceoff.ui.screens.iap.IapActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import paywall.SubscriptionSource
import preferences.PreferenceKeys
import template.TemplatePackModel

/**
 * The Pro subscription, bought through the app store, and the onboarding and gender preferences.
 */
@Singleton
class SubscriptionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val valueStore: DataStore<Preferences>,
) {
    enum class Status { None, Pending, Purchased, Failed }

    // Unconfined: isPremium follows a purchase at once, in the buyer's thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    val subscriptionState = MutableStateFlow(Status.None)

    var source: SubscriptionSource? = null

    /**
     * Read once at construction; buy and restore are the only writers after that.
     */
    private val ownedSkus = MutableStateFlow(StoreStandIn.ownedSkus(context))

    /**
     * The initial value comes from the same read, so isPremium is correct before the map first
     * runs; it is true when any SKU is owned.
     */
    val isPremium: StateFlow<Boolean> = ownedSkus.map { it.isNotEmpty() }
        .stateIn(scope, SharingStarted.Eagerly, ownedSkus.value.isNotEmpty())

    /**
     * Cold: each collector gets the catalog once.
     */
    val skuDetails: Flow<List<SkuDetails>> = flow { emit(StoreStandIn.catalog) }

    val purchasedSkus: Flow<List<SkuDetails>> = ownedSkus.map { owned ->
        StoreStandIn.catalog.filter { it.sku in owned }
    }

    /**
     * False until DataStore delivers its first value, even when onboarding was completed.
     */
    val isOnboardingCompleted: StateFlow<Boolean> =
        valueStore.data.map { it[PreferenceKeys.ONBOARDING_COMPLETED] ?: false }
            .stateIn(scope, SharingStarted.Eagerly, false)

    val prefersMale: Flow<Boolean> = valueStore.data.map { it[PreferenceKeys.PREFERS_MALE] ?: false }

    /**
     * No buffer: emit suspends until each current subscriber takes the value, and the value is
     * dropped when none is subscribed.
     */
    private val _purchaseSyncRequests = MutableSharedFlow<Boolean>()

    /**
     * true after a purchase that the purchases service must sync.
     */
    val purchaseSyncRequests: SharedFlow<Boolean> = _purchaseSyncRequests.asSharedFlow()

    private val _purchaseResults = MutableSharedFlow<Pair<Status, String>>()
    val purchaseResults: SharedFlow<Pair<Status, String>> = _purchaseResults.asSharedFlow()

    suspend fun buy(activity: Activity, sku: String) {
        subscriptionState.value = Status.Pending
        // Owned SKUs are re-read before Purchased is set. The result event then goes out before
        // the sync request.
        if (StoreStandIn.purchase(activity, sku)) {
            ownedSkus.value = StoreStandIn.ownedSkus(context)
            subscriptionState.value = Status.Purchased
            _purchaseResults.emit(Status.Purchased to sku)
            _purchaseSyncRequests.emit(true)
        } else {
            // A failed purchase leaves ownedSkus untouched.
            subscriptionState.value = Status.Failed
            _purchaseResults.emit(Status.Failed to sku)
        }
    }

    /**
     * Reads the purchases the store holds for this user again.
     */
    fun restore() {
        ownedSkus.value = StoreStandIn.ownedSkus(context)
    }

    /**
     * Opens the purchase screen; detail and extra are not shown there.
     */
    fun startSubscription(request: SubscriptionRequest, detail: String?, extra: String?) {
        // Keeps the request's source on this singleton until the next call.
        source = request.source
        // FLAG_ACTIVITY_NEW_TASK is needed because the injected context is the application
        // context, not an Activity.
        context.startActivity(
            Intent(context, IapActivity::class.java)
                .putExtra("EXTRA_KEY_SUBSCRIPTION_REQUEST", request)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    suspend fun completeOnboarding(prefersMale: Boolean?) {
        // One edit writes both keys together; a null prefersMale keeps any stored preference.
        valueStore.edit {
            it[PreferenceKeys.ONBOARDING_COMPLETED] = true
            if (prefersMale != null) it[PreferenceKeys.PREFERS_MALE] = prefersMale
        }
    }

    /**
     * lastTemplatePack belongs to the class, not an instance, so code can set and read it without
     * the injected manager.
     */
    companion object {
        /**
         * The template pack chosen last, for the purchase screen's context.
         */
        var lastTemplatePack: TemplatePackModel? = null
    }
}

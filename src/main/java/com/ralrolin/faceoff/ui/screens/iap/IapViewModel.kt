/*
 * Backs an in-app purchase screen by turning the subscription manager's purchased and available
 * SKU details into display products, keeping one selected, and relaying user actions as one-shot
 * events. The init block combines the two SKU flows, so a new emission from either rebuilds the
 * whole list and resets the selection. Purchase, restore, dismiss and the legal links only emit
 * into shared flows on viewModelScope; whatever collects those flows acts on them. Purchase sync
 * requests run a RevenueCat sync before completion is reported, and failed purchase results
 * surface through the error message handler.
 */
package com.ralrolin.faceoff.ui.screens.iap

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.SkuDetails
import com.ralrolin.faceoff.R
import com.revenuecat.purchases.Purchases
import dagger.hilt.android.lifecycle.HiltViewModel
import fm.ProjectInfoDao
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ql.Offering
import managers.NetworkManager
import ql.SubscriptionManager
import ql.SubscriptionRequest
import wl.ErrorMessageHandler

@HiltViewModel
class IapViewModel @Inject constructor(
    private val application: Application,
    val subscriptionManager: SubscriptionManager,
    private val networkManager: NetworkManager,
    private val errorMessageHandler: ErrorMessageHandler,
) : ViewModel() {
    /**
     * Written only by setCurrentOffering; nothing in this class reads it.
     */
    var currentOffering: Offering? = null

    private val _products = MutableStateFlow(listOf<ProjectInfoDao>())
    val products = _products.asStateFlow()

    private val _selectedProduct = MutableStateFlow<ProjectInfoDao?>(null)
    val selectedProduct = _selectedProduct.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until every current collector takes the value, and a
     * value emitted while nobody collects is dropped.
     */
    private val _clickEvents =
        MutableSharedFlow<ProjectInfoDao>()
    val clickEventsFlow = _clickEvents.asSharedFlow()

    private val _purchaseCompleted = MutableSharedFlow<Boolean>()
    val purchaseCompletedFlow = _purchaseCompleted.asSharedFlow()

    private val _restoreEvents = MutableSharedFlow<Unit>()
    val restoreEventsFlow = _restoreEvents.asSharedFlow()

    private val _dismissEvents = MutableSharedFlow<Unit>()
    val dismissEventsFlow = _dismissEvents.asSharedFlow()

    private val _termsOfUseEvents = MutableSharedFlow<Unit>()
    val termsOfUseEventsFlow = _termsOfUseEvents.asSharedFlow()

    private val _privacyPolicyEvents = MutableSharedFlow<Unit>()
    val privacyPolicyEventsFlow = _privacyPolicyEvents.asSharedFlow()

    fun setCurrentOffering(request: SubscriptionRequest) {
        currentOffering = request.offering
    }

    fun selectProduct(product: ProjectInfoDao) {
        _selectedProduct.value = product
    }

    fun purchase() {
        // Without a selected product, purchase does nothing.
        val product = selectedProduct.value ?: return
        viewModelScope.launch { _clickEvents.emit(product) }
    }

    fun restore() = emitIn(_restoreEvents)

    fun dismiss() = emitIn(_dismissEvents)

    fun openTermsOfUse() = emitIn(_termsOfUseEvents)

    fun openPrivacyPolicy() = emitIn(_privacyPolicyEvents)

    /**
     * The emit is launched in viewModelScope because it can suspend, so callers return immediately
     * and pending emits are cancelled when the ViewModel is cleared.
     */
    private fun emitIn(events: MutableSharedFlow<Unit>) {
        viewModelScope.launch { events.emit(Unit) }
    }

    /**
     * For a period such as "P1M", the price and the one-month plural string fill the resource's
     * placeholders; if the period cannot be parsed, the bare price is returned.
     */
    private fun formatPriceText(skuDetails: SkuDetails, resourceId: Int): String {
        val subscriptionPeriod = skuDetails.subscriptionPeriod
        val period = formatSubscriptionPeriod(application, subscriptionPeriod)

        return if (period != null) {
            application.getString(
                resourceId,
                skuDetails.price,
                period
            )
        } else {
            skuDetails.price
        }
    }

    /**
     * Null while the handler hides the error, otherwise its current text; Eagerly starts
     * collecting at construction rather than when the screen subscribes.
     */
    val errorMessage = combine(
        errorMessageHandler.showError, errorMessageHandler.errorText
    ) { showError, errorText ->
        if (showError) errorText else null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch {
            // Purchased details come first in the mapped list, ahead of the available ones.
            combine(
                subscriptionManager.skuDetails,
                subscriptionManager.purchasedSkus
            ) { available, purchased ->
                (purchased + available).map { details ->
                    val isFree = details.freeTrialPeriod.isNotBlank()
                    val title = if (isFree) {
                        val free = details.freeTrialPeriod
                        // A trial of "P7D" yields the digit 7 followed by the seven-day plural;
                        // any other length passes null into the string.
                        val formatted =
                            if (free.length != 3) null else "${free[1]} ${
                                formatSubscriptionPeriod(
                                    application,
                                    free
                                )
                            }"

                        application.getString(
                            R.string.iap_try_n_duration_free,
                            formatted
                        )
                    } else {
                        // Keeps only the text before the first " (", so "Pro Yearly (App)" becomes
                        // "Pro Yearly".
                        details.title.substringBefore(" (")
                    }
                    val subtitle = formatPriceText(
                        details,
                        if (isFree) R.string.iap_then_price_n else R.string.iap_price_n
                    )
                    // Currency symbol is the price text before its first digit
                    val currencySymbol = details.price
                        .takeWhile { !it.isDigit() }
                        .takeIf { it.isNotBlank() } ?: details.priceCurrencyCode
                    val period: String? = formatSubscriptionPeriod(
                        application,
                        details.subscriptionPeriod
                    )

                    // Micros are divided by one million, so 9990000 becomes 9.99; the raw period
                    // is passed only when it can be formatted, otherwise null.
                    ProjectInfoDao(
                        details.sku,
                        title,
                        isFree,
                        subtitle,
                        details.priceAmountMicros.div(1000000f),
                        currencySymbol,
                        if (period != null) details.subscriptionPeriod else null
                    )
                }
            }.collect {
                _products.value = it
                // After each rebuild the yearly SKU is reselected if present, otherwise the first
                // product, which discards any earlier user choice.
                _selectedProduct.value = it.find { product ->
                    product.sku == "faceoff_pro_yearly"
                } ?: it.first()
            }
        }

        viewModelScope.launch {
            // The Boolean from each request is forwarded unchanged once the sync call returns.
            subscriptionManager.purchaseSyncRequests.collect {
                Purchases.sharedInstance.syncPurchases()
                _purchaseCompleted.emit(it)
            }
        }

        viewModelScope.launch {
            subscriptionManager.purchaseResults.collect {
                // Only the Failed status shows a message; every other status is ignored here.
                if (it.first == SubscriptionManager.Status.Failed) {
                    errorMessageHandler.showMessage("An error occurred")
                }
            }
        }
    }

    companion object {
        fun formatSubscriptionPeriod(
            application: Application,
            period: String
        ): String? {
            // Accepts only three-character periods such as "P1Y": the second character is a
            // single-digit count and the third a unit; longer periods like "P12M" return null.
            if (period.length != 3) return null

            // The count chooses the plural form, so 1 and 3 can give different words for the same
            // unit.
            val quantity = period[1].digitToInt()

            return when (period[2]) {
                'D' -> application.resources.getQuantityString(R.plurals.day, quantity)
                'W' -> application.resources.getQuantityString(R.plurals.week, quantity)
                'M' -> application.resources.getQuantityString(R.plurals.month, quantity)
                'Y' -> application.resources.getQuantityString(R.plurals.year, quantity)
                else -> null
            }
        }
    }
}

/*
 * Stand-in for the billing library's product details, with the members the purchase screen reads.
 * billing.StoreStandIn fills them from billing/catalog.json.
 */
package com.android.billingclient.api

class SkuDetails(
    val sku: String,
    val title: String,
    val price: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Long,
    val subscriptionPeriod: String,
    val freeTrialPeriod: String
)

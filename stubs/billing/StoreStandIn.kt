/*
 * Stand-in for the app store's billing service, which can't be reached here. It sells the products
 * of catalog.json and answers every purchase as unpaid; only a test's own call to
 * approveNextPurchase() lets the next purchase through. Purchases are kept in the app's own files.
 */
package billing

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson

object StoreStandIn {
    val catalog: List<SkuDetails> by lazy {
        javaClass.getResourceAsStream("/billing/catalog.json")!!.reader().use {
            Gson().fromJson(it, Array<SkuDetails>::class.java).toList()
        }
    }

    @Volatile
    private var nextPurchaseApproved = false

    fun approveNextPurchase() {
        nextPurchaseApproved = true
    }

    fun ownedSkus(context: Context): Set<String> = prefs(context).getStringSet("owned", emptySet())!!

    fun purchase(context: Context, sku: String): Boolean {
        if (!nextPurchaseApproved || catalog.none { it.sku == sku }) return false
        nextPurchaseApproved = false
        prefs(context).edit().putStringSet("owned", ownedSkus(context) + sku).apply()
        return true
    }

    private fun prefs(context: Context) = context.getSharedPreferences("store_stand_in", Context.MODE_PRIVATE)
}

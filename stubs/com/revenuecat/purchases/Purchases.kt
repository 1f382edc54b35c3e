/*
 * Stand-in for the purchases service's client, which can't be reached here: syncing a purchase
 * only logs it.
 */
package com.revenuecat.purchases

import android.util.Log

class Purchases private constructor() {
    fun syncPurchases() {
        Log.i("Purchases", "syncPurchases")
    }

    companion object {
        val sharedInstance = Purchases()
    }
}

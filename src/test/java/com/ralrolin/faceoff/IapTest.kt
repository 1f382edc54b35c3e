/*
 * Drives the purchase screen under Robolectric and checks four things: the products it shows, the
 * outcome of a purchase, the terms link, and the period formatter. The rule gives each test a
 * fresh IapActivity. Results are read from that activity's subscriptionManager, its result code
 * and its finishing state. StoreStandIn refuses every purchase unless approveNextPurchase() ran
 * before the click, so the first test takes the error path and the second the success path.
 */
package com.ralrolin.faceoff

import android.app.Activity
import android.app.Application
import androidx.activity.viewModels
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import billing.StoreStandIn
import com.ralrolin.faceoff.ui.screens.iap.IapActivity
import com.ralrolin.faceoff.ui.screens.iap.IapViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IapTest {
    @get:Rule
    val rule = createAndroidComposeRule<IapActivity>()

    @Test
    fun listsTheStoreProductsAndTheStoreAnswersUnpaid() {
        // waitForText polls for up to ten seconds, so the assertions below run only once the
        // product list is composed.
        rule.waitForText("Try 3 days free")
        rule.onNodeWithText("Try 3 days free").assertIsSelected()
        rule.onNodeWithText("then $39.99 / year").assertExists()
        rule.onNodeWithText("Pro Weekly").assertExists()
        rule.onNodeWithText("$4.99 / week").assertExists()
        // The last product in the view model's list is expected to be the yearly one. Its price is
        // a Float and its period an ISO 8601 duration string, so 39.99f and "P1Y" must match
        // exactly.
        val yearly = rule.activity.viewModels<IapViewModel>().value.products.value.last()
        assertEquals(listOf(39.99f, "$", "P1Y"), listOf(yearly.price, yearly.currencySymbol, yearly.period))
        // No purchase was approved in this test, so the store refuses it: the screen shows an
        // error and isPremium stays false.
        rule.click("Continue")
        rule.waitForText("An error occurred")
        assertFalse(rule.activity.subscriptionManager.isPremium.value)
    }

    @Test
    fun aPurchaseThatTheStoreTakesReturnsOk() {
        val activity = rule.activity
        // The approval covers a single purchase, because StoreStandIn clears it once a purchase
        // goes through.
        StoreStandIn.approveNextPurchase()
        rule.click("Continue")
        // Polls until the activity finishes itself, since a result code read before then could
        // still be the default.
        rule.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.subscriptionManager.isPremium.value)
    }

    @Test
    fun termsOpenTheWebViewAndBackCancels() {
        // The link text is read from the string resource, so the test follows whatever that
        // resource holds.
        rule.click(rule.activity.getString(R.string.drawer_item_terms_of_use))
        // nextStartedActivity hands back the intent the click launched without running that
        // activity, so its extras can be inspected.
        val web = shadowOf(rule.activity).nextStartedActivity
        assertEquals("https://app-vendor.example/faceapp/terms", web.getStringExtra("KEY_URL"))
        assertEquals("Terms of Use", web.getStringExtra("KEY_TITLE"))
        val activity = rule.activity
        // Leaving with back and without a purchase must finish with RESULT_CANCELED.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun subscriptionPeriodsOfOneDigitAndAKnownUnitAreFormatted() {
        val app = rule.activity.application as Application
        // The formatter accepts only one digit followed by a known unit. P3D gives the plural
        // "days" and P1M the singular "month". Two digits (P12M) or an unknown unit (P1X) give
        // null.
        assertEquals("days", IapViewModel.formatSubscriptionPeriod(app, "P3D"))
        assertEquals("month", IapViewModel.formatSubscriptionPeriod(app, "P1M"))
        assertNull(IapViewModel.formatSubscriptionPeriod(app, "P12M"))
        assertNull(IapViewModel.formatSubscriptionPeriod(app, "P1X"))
    }
}

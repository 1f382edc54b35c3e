package com.ralrolin.faceoff

import adnetwork.AdNetworkStandIn
import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.activity.viewModels
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import billing.StoreStandIn
import com.ralrolin.faceoff.ui.ad.PersonalizeAdViewModel
import com.ralrolin.faceoff.ui.screens.create.CreateActivity
import com.ralrolin.faceoff.ui.screens.create.CreateViewModel
import com.ralrolin.faceoff.ui.screens.create.SettingsViewModel
import com.ralrolin.faceoff.ui.screens.iap.IapActivity
import com.ralrolin.faceoff.ui.screens.onboarding.OnboardingViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paywall.SubscriptionSource
import preferences.PreferenceKeys
import ql.SubscriptionRequest
import sheet.BottomSheetState

@RunWith(RobolectricTestRunner::class)
class CreateExtrasTest {
    /**
     * Order 0 sets the backend up before the compose rule and tears it down after.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Each call starts a fresh activity; use closes it when the block ends.
     */
    private fun launch() = ActivityScenario.launch(CreateActivity::class.java)

    /**
     * The first launch goes through onboarding; a second launch must skip the Welcome screen and
     * go straight to the templates.
     */
    @Test
    fun onboardingIsShownUntilItIsFinished() {
        launch().use {
            rule.startAs("Styles for him")
            rule.waitForText("Astronaut")
        }
        launch().use {
            rule.waitForText("Astronaut")
            rule.onNodeWithText("Welcome").assertDoesNotExist()
        }
    }

    @Test
    fun aPremiumUserStartsWithoutOnboardingOrPaywall() {
        // The purchase is staged and made before launch, so the first screen already treats the
        // user as premium.
        StoreStandIn.approveNextPurchase()
        StoreStandIn.purchase(app, "faceoff_pro_yearly")
        launch().use { scenario ->
            scenario.onActivity { assertFalse(it.viewModels<OnboardingViewModel>().value.showOnboarding.value) }
            rule.waitForText("Princess")
            rule.onNodeWithText("Pro").assertDoesNotExist()
        }
    }

    @Test
    fun thePaywallOpensTheStoreForFreeUsersOnly() {
        launch().use { scenario ->
            rule.startAs("Styles for him")
            rule.waitForText("Plan: Free")
            // With no ad filled, the screen shows this fallback text.
            rule.waitForText("No ad is available right now")
            rule.click("Pro")
            // Clicking Pro must have started IapActivity with a request that carries the PAYWALL
            // source.
            val iap = shadowOf(app).nextStartedActivity
            assertEquals(IapActivity::class.java.name, iap.component!!.className)
            val request = iap.getParcelableExtra<SubscriptionRequest>("EXTRA_KEY_SUBSCRIPTION_REQUEST")!!
            assertEquals(SubscriptionSource.PAYWALL, request.source)
            StoreStandIn.approveNextPurchase()
            // The purchase goes through the settings model's subscription manager, after which the
            // Free plan label and the Pro entry must disappear.
            scenario.onActivity { runBlocking { it.viewModels<SettingsViewModel>().value.subscriptionManager.buy(it, "faceoff_pro_yearly") } }
            rule.waitUntil { rule.onAllNodesWithText("Plan: Free").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Pro").assertDoesNotExist()
            scenario.onActivity {
                // After the purchase, the paywall start reports that nothing needs to open.
                assertFalse(it.viewModels<CreateViewModel>().value.startSubscriptionIfNeeded(SubscriptionSource.PAYWALL, null, null))
            }
        }
    }

    @Test
    fun theDebugDeviceFlagIsStoredAndShown() {
        // The debuggable flag is set before launch so that the screen reads it on start.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        launch().use { scenario ->
            rule.startAs("Styles for him")
            rule.waitForText("Debug device: on")
            scenario.onActivity {
                val settings = it.viewModels<SettingsViewModel>().value
                // The flag must also be stored under DEBUG_DEVICE in the preferences.
                assertEquals(true, runBlocking { settings.valueStore.data.first()[PreferenceKeys.DEBUG_DEVICE] })
            }
        }
    }

    @Test
    fun aLoadedAdOpensThePersonaliseSheetAfterTwoSeconds() {
        // The ad is filled before launch and cleared in finally, so later tests see no ad.
        AdNetworkStandIn.fill("ad")
        try {
            launch().use { scenario ->
                rule.startAs("Styles for him")
                val shown = System.nanoTime()
                scenario.onActivity {
                    // Right after the start choice, the sheet is still collapsed.
                    assertEquals(BottomSheetState.Collapsed, it.viewModels<PersonalizeAdViewModel>().value.expandState.value)
                }
                rule.waitForText("Personalise your ads")
                // The sheet must appear more than 1.5 seconds, that is 1_500_000_000 ns, after the
                // start choice, and the no-ad text must not show.
                assertTrue(System.nanoTime() - shown > 1_500_000_000)
                rule.onNodeWithText("No ad is available right now").assertDoesNotExist()
            }
        } finally {
            AdNetworkStandIn.fill(null)
        }
    }
}

/*
 * Shows a purchase screen and turns the view model's event flows into actions on this activity:
 * starting a purchase, closing with a result, and opening the terms or privacy page in a web view.
 * An optional subscription request from the intent is handed to the view model first. The seen
 * event is then logged with the offering's id and placement. Each flow is collected in its own
 * coroutine, only while the activity is at least started.
 */
package com.ralrolin.faceoff.ui.screens.iap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ralrolin.faceoff.R
import com.ralrolin.faceoff.ui.screens.webview.WebViewActivity
import dagger.hilt.android.AndroidEntryPoint
import analytics.AnalyticManager
import analytics.AnalyticsEvents
import fm.IapScreen
import javax.inject.Inject
import kotlinx.coroutines.launch
import ql.SubscriptionManager
import ql.SubscriptionRequest

@AndroidEntryPoint(ComponentActivity::class)
class IapActivity : Hilt_IapActivity() {

    companion object

    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    private val viewModel: IapViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is optional; without it the view model's current offering is left as it is and
        // may be null, which makes the logged offering id and placement null.
        intent.getParcelableExtra<SubscriptionRequest>("EXTRA_KEY_SUBSCRIPTION_REQUEST").also {
            if (it != null) viewModel.setCurrentOffering(it)
        }
        // The bundle is null only on a fresh creation, so recreating the activity, for example on
        // rotation, does not log the seen event again.
        if (savedInstanceState == null) {
            val currentOffering = viewModel.currentOffering
            AnalyticManager.logEvent(
                AnalyticsEvents.IapSeen(
                    viewModel.subscriptionManager.source,
                    currentOffering?.offeringId,
                    currentOffering?.placement
                )
            )
        }

        // Back closes the screen without calling setResult, so the caller gets RESULT_CANCELED
        // unless a result was set earlier.
        onBackPressedDispatcher.addCallback {
            finish()
        }

        setContent {
            IapScreen(viewModel, IapCallbacks(this))
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.clickEventsFlow.collect {
                    // Purchases need this activity, so they are started only while it is at least
                    // started.
                    subscriptionManager.buy(this@IapActivity, it.sku)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.purchaseCompletedFlow.collect {
                    // A true value returns RESULT_OK and false returns RESULT_CANCELED; the screen
                    // closes in both cases.
                    if (it) setResult(Activity.RESULT_OK) else setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.termsOfUseEventsFlow.collect {
                    Intent(this@IapActivity, WebViewActivity::class.java).apply {
                        val title = getString(R.string.drawer_item_terms_of_use)
                        putExtra("KEY_URL", "https://app-vendor.example/faceapp/terms")
                        putExtra("KEY_TITLE", title)
                        startActivity(this)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.privacyPolicyEventsFlow.collect {
                    Intent(this@IapActivity, WebViewActivity::class.java).apply {
                        val title = getString(R.string.drawer_item_privacy_policy)
                        putExtra("KEY_URL", "https://app-vendor.example/faceapp/privacy")
                        putExtra("KEY_TITLE", title)
                        startActivity(this)
                    }
                }
            }
        }
    }
}

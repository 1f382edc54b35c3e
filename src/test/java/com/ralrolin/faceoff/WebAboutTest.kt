/*
 * Launches WebViewActivity and AboutActivity with ActivityScenario and checks the Compose texts
 * they show. For the web screen it also checks the URL its WebView last loaded. webView searches
 * the decor view for the first WebView, and the Robolectric shadow records what loadUrl was given.
 */
package com.ralrolin.faceoff

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralrolin.faceoff.ui.screens.about.AboutActivity
import com.ralrolin.faceoff.ui.screens.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebAboutTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Depth-first: returns the view itself if it is a WebView, otherwise the first match among its
     * children, or null when there is none.
     */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::webView)

    private fun loads(intent: Intent, url: String, title: String) {
        ActivityScenario.launch<WebViewActivity>(intent).use { scenario ->
            rule.onNodeWithText(title).assertExists()
            // onActivity runs on the main thread, where the view tree may be read.
            scenario.onActivity { assertEquals(url, shadowOf(webView(it.window.decorView)).lastLoadedUrl) }
        }
    }

    @Test
    fun theWebViewLoadsItsUrlUnderItsTitleOrTheHomePage() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebViewActivity::class.java)
        loads(Intent(intent).putExtra("KEY_URL", "https://app.example/terms").putExtra("KEY_TITLE", "Terms"), "https://app.example/terms", "Terms")
        // With no extras, the activity is expected to load its home page and show that same URL as
        // its title.
        loads(intent, "https://app.example/home", "https://app.example/home")
    }

    @Test
    fun aboutShowsTheAppAndItsVersion() {
        ActivityScenario.launch(AboutActivity::class.java).use {
            rule.onNodeWithText("FaceOff").assertExists()
            rule.onNodeWithText("Version 1.0").assertExists()
        }
    }
}

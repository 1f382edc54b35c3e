/*
 * Hosts the web view screen in Compose, reading the page address and title from intent extras and
 * passing them, the injected view model and a finish-on-back callback to WebViewScreen.
 */
package com.ralrolin.faceoff.ui.screens.webview

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import screen.WebViewScreen

@AndroidEntryPoint(ComponentActivity::class)
class WebViewActivity : Hilt_WebViewActivity() {
	val viewModel by viewModels<WebViewViewModel>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val url = intent?.getStringExtra("KEY_URL") ?: "https://app.example/home"
		// With no title extra, the address itself is shown as the title.
		val title = intent?.getStringExtra("KEY_TITLE") ?: url

		setContent {
			WebViewScreen(title = title, url = url, viewModel = viewModel, onBack = { finish() })
		}
	}
}

package com.ralrolin.faceoff.ui.screens.webview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import network.NetworkManager
import errors.ErrorMessageHandler

/**
 * Only carries the error handler and network manager; holds no state itself.
 */
class WebViewViewModel(
	application: Application,
	val errorMessageHandler: ErrorMessageHandler,
	val networkManager: NetworkManager,
) : AndroidViewModel(application)

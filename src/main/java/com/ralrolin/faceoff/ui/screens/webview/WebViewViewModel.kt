/*
 * Gives the web view screen an injected error-message handler and network manager through public
 * fields; the class adds no logic of its own.
 */
package com.ralrolin.faceoff.ui.screens.webview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import managers.NetworkManager
import wl.ErrorMessageHandler

@HiltViewModel
class WebViewViewModel @Inject constructor(
	application: Application,
	val errorMessageHandler: ErrorMessageHandler,
	val networkManager: NetworkManager,
) : AndroidViewModel(application)

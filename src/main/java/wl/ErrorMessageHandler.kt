/*
 * Holds the single message the screens show, as two state flows: its text and whether it is
 * visible.
 */
package wl

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The one message the screens show; it stays until dismissed or replaced.
 */
@Singleton
class ErrorMessageHandler @Inject constructor() {
    private val _showError = MutableStateFlow(false)
    val showError: StateFlow<Boolean> = _showError.asStateFlow()

    private val _errorText = MutableStateFlow<String?>(null)
    val errorText: StateFlow<String?> = _errorText.asStateFlow()

    /**
     * The text is set before the flag, so a reader that sees showError turn true finds the new
     * text.
     */
    fun showMessage(text: String) {
        _errorText.value = text
        _showError.value = true
    }

    /**
     * Only the flag is cleared; the last text stays in errorText.
     */
    fun dismiss() {
        _showError.value = false
    }
}

/*
 * Shows a page in a WebView under a title row with a back button. It adds the connection error
 * text while the NetworkManager flow reports no connection.
 */
package screen

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.ralrolin.faceoff.R
import com.ralrolin.faceoff.ui.screens.webview.WebViewViewModel

@Composable
fun WebViewScreen(title: String, url: String, viewModel: WebViewViewModel, onBack: () -> Unit) {
    // initial = true keeps the error text hidden until the flow's first value arrives.
    val connected by viewModel.networkManager.isConnected.collectAsState(initial = true)
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text(title)
        }
        if (!connected) Text(stringResource(R.string.connection_error))
        // factory runs when the view is made, so the URL is loaded once at that point; a
        // WebViewClient keeps link navigation inside this WebView.
        AndroidView(
            factory = { WebView(it).apply { webViewClient = WebViewClient(); loadUrl(url) } },
            modifier = Modifier.fillMaxSize()
        )
    }
}

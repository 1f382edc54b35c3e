/*
 * Draws the purchase screen from IapViewModel: one selectable row per product, an optional error,
 * purchase and restore buttons, and legal links. Clicks go to the view model. An effect tied to
 * the view model turns its dismiss and restore event flows into IapCallbacks calls. Continue stays
 * disabled until a product is selected.
 */
package fm

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrolin.faceoff.R
import com.ralrolin.faceoff.ui.screens.iap.IapCallbacks
import com.ralrolin.faceoff.ui.screens.iap.IapViewModel
import kotlinx.coroutines.launch

@Composable
fun IapScreen(viewModel: IapViewModel, callbacks: IapCallbacks) {
    val products by viewModel.products.collectAsState()
    val selected by viewModel.selectedProduct.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    // Keyed on the view model, so collection restarts only when a different model is passed. It
    // stops when the screen leaves composition.
    LaunchedEffect(viewModel) {
        // collect suspends, so the dismiss collector runs in a child coroutine; otherwise the
        // restore collector below would never start.
        launch { viewModel.dismissEventsFlow.collect { callbacks.close() } }
        viewModel.restoreEventsFlow.collect { callbacks.restore() }
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        TextButton(onClick = viewModel::dismiss) { Text("Close") }
        Text("FaceOff Pro", style = MaterialTheme.typography.headlineSmall)
        products.forEach { product ->
            Row(Modifier.fillMaxWidth().selectable(product == selected) { viewModel.selectProduct(product) }) {
                RadioButton(selected = product == selected, onClick = null)
                Column {
                    Text(product.title)
                    Text(product.subtitle)
                }
            }
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = viewModel::purchase, enabled = selected != null) { Text("Continue") }
        TextButton(onClick = viewModel::restore) { Text("Restore purchases") }
        Row {
            TextButton(onClick = viewModel::openTermsOfUse) { Text(stringResource(R.string.drawer_item_terms_of_use)) }
            TextButton(onClick = viewModel::openPrivacyPolicy) { Text(stringResource(R.string.drawer_item_privacy_policy)) }
        }
    }
}

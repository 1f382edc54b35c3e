/*
 * Shows the app name and the installed version in a padded column. The version is read on each
 * composition from the package manager's record for this app's own package.
 */
package aboutui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrolin.faceoff.R

object AboutContent {
    /**
     * Held as a composable lambda value, so callers pass it around or invoke it rather than
     * calling a function.
     */
    val screen: @Composable () -> Unit = {
        val context = LocalContext.current
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
            Text("Version $version")
        }
    }
}

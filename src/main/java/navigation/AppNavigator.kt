/*
 * Starts the About screen from any Context. The singleton holds no state; openAbout only builds
 * and fires that Intent.
 */
package navigation

import android.content.Context
import android.content.Intent
import com.ralrolin.faceoff.ui.screens.about.AboutActivity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppNavigator @Inject constructor() {
    fun openAbout(context: Context) {
        context.startActivity(Intent(context, AboutActivity::class.java))
    }
}

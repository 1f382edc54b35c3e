/*
 * Hosts a media-picking fragment in a bare FrameLayout and turns the fragment's results into this
 * activity's result. Callers launch it through MediasContract, which packs MediasActivityInput
 * into intent extras that become the fragment's arguments. On confirm, the fragment's result
 * bundle is copied into the returned intent, and parseResult reads its "medias" array. A new
 * intent delivered to the running activity refreshes and reloads the view model.
 */
package com.ralrolin.faceoff.ui.screens.medias

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.add
import androidx.fragment.app.commit
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.AndroidEntryPoint
import gm.MediasFragment
import kotlinx.coroutines.launch
import mediapicker.MediaItem

@AndroidEntryPoint(FragmentActivity::class)
class MediasActivity : Hilt_MediasActivity() {

    private val viewModel: MediasViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A generated id gives the container a unique id without a layout resource.
        val containerId = View.generateViewId()
        setContentView(FrameLayout(this).apply { id = containerId })
        supportFragmentManager.commit {
            val args = intent.extras
            add<MediasFragment>(containerId, args = args)
        }
        // The hosted fragment reports the user's choice through fragment results
        supportFragmentManager.setFragmentResultListener("medias_cancelled", this) { _, _ ->
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // The whole result bundle is copied, so parseResult finds "medias" only if the fragment
        // put that key in it.
        supportFragmentManager.setFragmentResultListener("medias_confirmed", this) { _, result ->
            setResult(Activity.RESULT_OK, Intent().putExtras(result))
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The coroutine runs only until it first suspends, so reset() and reload() can run before
        // refreshMedias finishes.
        viewModel.viewModelScope.launch {
            viewModel.refreshMedias()
        }

        viewModel.apply {
            reset()
            reload()
        }
    }

    class MediasContract : ActivityResultContract<MediasActivityInput, List<MediaItem>>() {
        override fun createIntent(context: Context, input: MediasActivityInput): Intent =
            Intent(context, MediasActivity::class.java).apply {
                // These extras reach the fragment as its arguments through intent.extras in
                // onCreate.
                putExtra("max_media_count", input.maxMediaCount)
                putExtra("min_media_count", input.minMediaCount)
                putExtra("single_selection", input.singleSelection)
                putExtra("check_faces", input.checkFaces)
            }

        override fun parseResult(resultCode: Int, intent: Intent?): List<MediaItem> {
            // Cancel and any other non-OK code give the same empty list as an empty selection.
            if (resultCode != Activity.RESULT_OK) {
                return emptyList()
            }
            // Entries that are not MediaItem are dropped, and a missing intent or extra also
            // yields an empty list.
            return intent?.getParcelableArrayExtra("medias")?.filterIsInstance<MediaItem>() ?: emptyList()
        }
    }

    data class MediasActivityInput(
        val minMediaCount: Int = 0,
        val maxMediaCount: Int = 0,
        val singleSelection: Boolean = false,
        val checkFaces: Boolean = true
    )

    companion object {
        const val ZERO = 0
    }
}

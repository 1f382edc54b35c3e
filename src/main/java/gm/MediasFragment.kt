/*
 * Asks for permission to read images, lets the user browse folders from MediasViewModel and pick
 * photos, and returns the pick through a fragment result. Its arguments set the minimum and
 * maximum count, single selection and a face check. The pick list lives in the fragment, not the
 * model, so it is lost when the fragment is recreated. Confirm sends the picked items under
 * medias_confirmed; Cancel sends medias_cancelled with an empty bundle.
 */
package gm

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.FaceDetector
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import com.ralrolin.faceoff.ui.screens.medias.MediasViewModel
import mediapicker.MediaItem

/**
 * Lists the photo folders and the selected folder's photos, and hands the picked ones back to
 * MediasActivity as a fragment result.
 */
class MediasFragment : Fragment() {
    /**
     * Shared with the host activity, so it outlives this fragment's view.
     */
    private val viewModel: MediasViewModel by activityViewModels()

    /**
     * Held as Compose state, so changes to the pick or the message redraw the picker.
     */
    private val picked = mutableStateListOf<MediaItem>()
    private var message by mutableStateOf<String?>(null)

    /**
     * Registered as a field initializer, before the fragment is created, as the result API
     * requires. A denial is recorded too, and reload still runs.
     */
    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.setPermissionApproved(granted)
        viewModel.reload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { MaterialTheme { Picker() } } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // API 33 and later ask for the media-images permission; older versions ask to read
        // external storage.
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        // In both branches the approval is set before reload, so the model knows the permission
        // state when it loads.
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            viewModel.setPermissionApproved(true)
            viewModel.reload()
        } else {
            permissionRequest.launch(permission)
        }
    }

    @Composable
    private fun Picker() {
        val args = requireArguments()
        // Missing keys read as 0 and false. A missing minimum lets Confirm work with nothing
        // picked, and a missing maximum sets no limit.
        val minCount = args.getInt("min_media_count")
        val maxCount = args.getInt("max_media_count")
        val folders by viewModel.foldersFlow.collectAsState()
        val selectedFolder by viewModel.selectedFolderFlow.collectAsState()
        val items by viewModel.mediaItems.collectAsState()
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            Row {
                TextButton(onClick = { setFragmentResult("medias_cancelled", Bundle()) }) { Text("Cancel") }
                Button(
                    onClick = { setFragmentResult("medias_confirmed", bundleOf("medias" to picked.toTypedArray())) },
                    enabled = picked.size >= minCount
                ) { Text("Confirm (${picked.size})") }
            }
            message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row {
                folders.forEach { folder ->
                    FilterChip(
                        selected = selectedFolder?.folder == folder,
                        onClick = { viewModel.selectFolder(folder) },
                        label = { Text(folder.name.orEmpty()) }
                    )
                }
            }
            // Labels show the file name after the last slash, e.g. /DCIM/a.jpg shows a.jpg.
            items.forEach { item ->
                FilterChip(
                    selected = item in picked,
                    onClick = { pick(item, args.getBoolean("single_selection"), maxCount, args.getBoolean("check_faces")) },
                    label = { Text(item.path.substringAfterLast('/')) }
                )
            }
        }
    }

    /**
     * Picking again unpicks; a single selection replaces the pick; a max of 0 sets no limit.
     */
    private fun pick(item: MediaItem, singleSelection: Boolean, maxCount: Int, checkFaces: Boolean) {
        message = null
        // Order matters. Unpicking comes first, so a picked photo can always be removed, even at
        // the limit. The face check runs before single selection and the limit. E.g. with a
        // maximum of 2 and two picked, a third tap shows the limit message, and tapping a picked
        // one removes it.
        when {
            item in picked -> picked.remove(item)
            checkFaces && !hasFace(item.path) -> message = "No face found in this photo"
            singleSelection -> {
                picked.clear()
                picked.add(item)
            }
            // Single selection never reaches this limit, because it replaces the pick rather than
            // adding to it.
            maxCount > 0 && picked.size >= maxCount -> message = "You can pick up to $maxCount photos"
            else -> picked.add(item)
        }
    }

    /**
     * Decodes the file as RGB_565, the format FaceDetector works on, crops it to an even width and
     * looks for one face. A file that cannot be decoded counts as having no face.
     */
    private fun hasFace(path: String): Boolean {
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply {
            inPreferredConfig = android.graphics.Bitmap.Config.RGB_565
        }) ?: return false
        // FaceDetector needs an even width.
        val width = bitmap.width - bitmap.width % 2
        val faces = arrayOfNulls<FaceDetector.Face>(1)
        // A width of 1001 becomes 1000. The width > 0 check stops a one-pixel-wide image, whose
        // even width is 0, from reaching the detector.
        return width > 0 && FaceDetector(width, bitmap.height, 1)
            .findFaces(android.graphics.Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.height), faces) > 0
    }
}

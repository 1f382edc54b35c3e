/*
 * Loads the device's media folders for a picker screen and exposes them, the chosen folder and
 * that folder's items as state flows for the UI. reload does work only once
 * setPermissionApproved(true) has set the permission state, and the repository observer registered
 * at construction also calls it. It builds fixed option folders from the supported types, queries
 * the content resolver once per type, merges the results by id, sorts them, publishes them, and
 * then picks a folder to select. selectFolder saves the chosen id in the DataStore so the next
 * reload restores it, and mediaItems follows selectedFolder.
 */
package com.ralrolin.faceoff.ui.screens.medias

import analytics.AnalyticManager
import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralrolin.faceoff.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.EnumSet
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mediapicker.FolderListCollector
import mediapicker.FolderState
import mediapicker.MediaFolder
import mediapicker.MediaItem
import mediapicker.MediaRepository
import mediapicker.MediaType
import preferences.PreferenceKeys
import wl.ErrorMessageHandler

@HiltViewModel
internal class MediasViewModel @Inject constructor(
    app: Application,
    private val valueStore: DataStore<Preferences>,
    private val errorMessageHandler: ErrorMessageHandler,
    analyticManager: AnalyticManager,
) : AndroidViewModel(app) {

    /**
     * The repository is built from the application here rather than injected, and onCleared clears
     * its source when the ViewModel is discarded.
     */
    private val mediaRepository = MediaRepository(app)

    private val isLoading = MutableStateFlow(false)
    val isLoadingFlow = isLoading.asStateFlow()

    private val reloadCount = MutableStateFlow(0)
    val reloadCountFlow = reloadCount.asStateFlow()

    private val pendingCount = MutableStateFlow(0)
    val pendingCountFlow = pendingCount.asStateFlow()

    private val isEnabled = MutableStateFlow(true)
    val isEnabledFlow = isEnabled.asStateFlow()

    // Permission state; starts IDLE until setPermissionApproved is called.
    enum class PermissionState { IDLE, APPROVED, REJECTED }

    /**
     * Only setPermissionApproved changes this. Until it is APPROVED, every reload returns at once
     * and loads nothing.
     */
    private val permissionState = MutableStateFlow(PermissionState.IDLE)
    val permissionStateFlow    = permissionState.asStateFlow()

    private val isPickerOpen = MutableStateFlow(false)
    val isPickerOpenFlow = isPickerOpen.asStateFlow()

    private val events = MutableSharedFlow<Any>()

    /**
     * Read-only view of [events].
     */
    val readOnlyEvents: SharedFlow<Any> = events.asSharedFlow()

    private val isProcessing = MutableStateFlow(false)
    val isProcessingFlow = isProcessing.asStateFlow()

    private val selectedAlbum = MutableStateFlow<MediaFolder?>(null)
    val selectedAlbumFlow = selectedAlbum.asStateFlow()

    private val cache = LinkedHashMap<Any, Any>()

    val folders = MutableStateFlow<List<MediaFolder>>(emptyList())

    val foldersFlow = folders.asStateFlow()

    /**
     * Only PHOTO is listed, so reload adds just the all-photos option (-2), skips the all-media
     * option because that needs more than one type, and runs a single content query.
     */
    private val supportedMediaTypes: EnumSet<MediaType> = EnumSet.of(MediaType.PHOTO)

    val selectedFolder: MutableStateFlow<FolderState?> = MutableStateFlow(null)
    val selectedFolderFlow = selectedFolder.asStateFlow()
    /**
     * mapNotNull drops null states and null item lists, so setting selectedFolder to null keeps
     * the last list shown. Eagerly starts collecting when the ViewModel is built, so the value
     * stays current even before the UI subscribes.
     */
    val mediaItems = selectedFolder.mapMediaItems()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val selectedFolders: MutableStateFlow<List<MediaFolder>> = MutableStateFlow(emptyList())
    val selectedFoldersFlow = selectedFolders.asStateFlow()

    init {
        // Any change the repository reports for the supported types triggers reload. Because
        // reload checks permission, changes reported before approval load nothing.
        mediaRepository.registerObserver(supportedMediaTypes) { reload() }
    }

    private suspend fun readSavedAlbumId(): Long? {
        return valueStore.data.firstOrNull()?.get(PreferenceKeys.selectedAlbumId)
    }

    override fun onCleared() {
        mediaRepository.source.clear()
    }

    fun reload() {
        viewModelScope.launch {
            // The permission value is read when the coroutine runs, not at the moment reload is
            // called.
            if(permissionStateFlow.value != PermissionState.APPROVED) {
                return@launch
            }
            withContext(Dispatchers.IO) {// Switch to the IO dispatcher for background work
                val source = mediaRepository.source
                val folders = ArrayList<MediaFolder>()
                val context = source.context
                // Create the option folders
                with(context) {
                    // Option folders get fixed negative ids (-1 all media, -2 photos, -3 videos,
                    // -4 others) and sit ahead of the queried folders. selectFolder can save these
                    // ids too, and a saved -2 matches again on the next reload.
                    if (supportedMediaTypes.size > 1) {
                        folders.add(
                            MediaFolder(
                                supportedMediaTypes,
                                -1L,
                                getString(R.string.media_picker_all_media)
                            )
                        )
                    }
                    if (supportedMediaTypes.contains(MediaType.PHOTO)) {
                        val types = EnumSet.of(MediaType.PHOTO)
                        folders.add(
                            MediaFolder(
                                types,
                                -2L,
                                getString(R.string.media_picker_all_photos)
                            )
                        )
                    }
                    if (supportedMediaTypes.contains(MediaType.VIDEO)) {
                        val types = EnumSet.of(MediaType.VIDEO)
                        folders.add(
                            MediaFolder(
                                types,
                                -3L,
                                getString(R.string.media_picker_all_videos)
                            )
                        )
                    }
                    if (supportedMediaTypes.contains(MediaType.MUSIC)) {
                        val types = EnumSet.of(MediaType.MUSIC)
                        folders.add(
                            MediaFolder(
                                types,
                                -4L,
                                getString(R.string.media_picker_others)
                            )
                        )
                    }
                }

                // Collect media folders based on supported media types
                val collectedFolders = ArrayList<MediaFolder>()
                for (mediaType in supportedMediaTypes) {
                    val particularFolders = ArrayList<MediaFolder>()
                    val columns = source.columnsFor(mediaType)
                    // The query has no selection and no sort order. Column 0 is read as the id and
                    // column 1 as the name, so columnsFor must return them in that order. A null
                    // cursor adds no folders for that type.
                    val cursor = context.contentResolver.query(
                        source.uriFor(mediaType),
                        columns,
                        null,
                        null,
                        null
                    )
                    cursor?.use {
                        while (cursor.moveToNext()) {
                            val types = EnumSet.of(mediaType)
                            val id = cursor.getLong(cursor.getColumnIndexOrThrow(columns[0]))
                            val nameIndex = cursor.getColumnIndexOrThrow(columns[1])
                            // A null name yields a folder with a null name rather than an error.
                            val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                            particularFolders.add(
                                MediaFolder(
                                    types,
                                    id,
                                    name
                                )
                            )
                        }
                    }
                    collectedFolders.addAll(particularFolders)
                }

                // Collate folders to be shown
                // This is helpful for a folder which has both photos and videos
                val collatedFolders = collectedFolders
                    .distinctBy { it.id }  // remove duplicates based on folder id
                    .sortedWith(FolderListCollector())

                folders.addAll(collatedFolders)

                // The full list is published before a selection is chosen, so collectors can
                // briefly see the new folders alongside the old selection.
                this@MediasViewModel.folders.value = folders

                val savedAlbumId = readSavedAlbumId()
                // Fallback order. For example, if saved id 42 is absent from the new list, the
                // current selection's folder is used, even if it has since disappeared. Failing
                // that, the first folder just published is used, which with photos only is the -2
                // option.
                val savedFolder = savedAlbumId?.let { id -> folders.find { it.id == id } }
                    ?: selectedFolderFlow.value?.folder
                    ?: foldersFlow.value.firstOrNull()

                // If the list is empty and nothing was selected, the selection stays as it was.
                if (savedFolder != null) {
                    this@MediasViewModel.selectedFolder.value = mediaRepository.folderState(savedFolder)
                }
            }
        }
    }

    /**
     * Shows the folder's items and remembers it as the album to open next time.
     */
    fun selectFolder(folder: MediaFolder) {
        // The id is written to the DataStore before the selected state changes, and both steps run
        // on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            valueStore.edit { it[PreferenceKeys.selectedAlbumId] = folder.id }
            selectedFolder.value = mediaRepository.folderState(folder)
        }
    }

    /**
     * Reads the selected folder's items again.
     */
    suspend fun refreshMedias() {
        // With no folder selected, nothing is re-read.
        val folder = selectedFolder.value?.folder ?: return
        withContext(Dispatchers.IO) {
            selectedFolder.value = mediaRepository.folderState(folder)
        }
    }

    /**
     * Forgets the folders of the last pick, as a new pick begins.
     */
    fun reset() {
        // selectedFolder and mediaItems are left as they are, so the previous folder's items stay
        // visible until the next selection or reload.
        folders.value = emptyList()
        selectedFolders.value = emptyList()
    }

    fun setPermissionApproved(approved: Boolean) {
        // false always maps to REJECTED, and no call here ever returns the state to IDLE.
        viewModelScope.launch { permissionState.value = if (approved) PermissionState.APPROVED else PermissionState.REJECTED }
    }

    private fun Flow<FolderState?>.mapMediaItems(): Flow<List<MediaItem>> = mapNotNull { it?.items }
}

/*
 * Reads media entries from MediaStore folder by folder and watches MediaStore for changes.
 * MediaRepository asks MediaSource for the content URI and bucket column of each MediaType,
 * queries ids and file paths, and builds MediaItems from them. registerObserver installs
 * ContentObservers through MediaSource, which keeps them until clear unregisters them all.
 */
package mediapicker

import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * The device's media, read from MediaStore.
 */
class MediaRepository(app: Application) {
    val source = MediaSource(app)

    fun registerObserver(types: Set<MediaType>, onChange: () -> Unit) {
        types.forEach { source.observe(source.uriFor(it), onChange) }
    }

    /**
     * The folder's items, newest first; a folder with a negative id holds every item of its types.
     */
    fun folderState(folder: MediaFolder): FolderState {
        // Items are joined in the order of folder.types, and each type's part is sorted newest
        // first by DATE_ADDED.
        val items = folder.types.flatMap { type ->
            val uri = source.uriFor(type)
            // A negative id means no filter. Otherwise the bucket column must equal the id: id 42
            // gives "<bucket column> = ?" with args ["42"].
            val (selection, args) = if (folder.id < 0) null to null else "${source.columnsFor(type)[0]} = ?" to arrayOf(folder.id.toString())
            // A null cursor yields no items for that type, and use closes the cursor after
            // reading.
            source.context.contentResolver.query(
                uri,
                arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA),
                selection,
                args,
                "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            )?.use { cursor ->
                generateSequence {
                    // Column 0 is _ID and column 1 is DATA, as in the projection; the sequence
                    // ends at the first failed moveToNext.
                    if (!cursor.moveToNext()) null else cursor.getLong(0).let { id ->
                        MediaItem(id, ContentUris.withAppendedId(uri, id).toString(), cursor.getString(1))
                    }
                }.toList()
            }.orEmpty()
        }
        return FolderState(folder, items)
    }
}

class MediaSource(val context: Context) {
    /**
     * Holds each registered observer so clear can unregister it; registering the same URI twice
     * keeps two observers.
     */
    private val observers = ArrayList<ContentObserver>()

    /**
     * The bucket id column first, its name second.
     */
    fun columnsFor(type: MediaType): Array<String> =
        arrayOf(MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)

    fun uriFor(type: MediaType): Uri = when (type) {
        MediaType.PHOTO -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        MediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        MediaType.MUSIC -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }

    fun observe(uri: Uri, onChange: () -> Unit) {
        // The main-looper Handler makes onChange run on the main thread.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) = onChange()
        }
        context.contentResolver.registerContentObserver(uri, true, observer)
        observers.add(observer)
    }

    fun clear() {
        observers.forEach { context.contentResolver.unregisterContentObserver(it) }
        observers.clear()
    }
}

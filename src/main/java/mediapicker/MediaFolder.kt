package mediapicker

enum class MediaType { PHOTO, VIDEO, MUSIC }

/**
 * A MediaStore bucket, or one of the "all" folders with a negative id.
 */
data class MediaFolder(val types: Set<MediaType>, val id: Long, val name: String?)

data class FolderState(val folder: MediaFolder, val items: List<MediaItem>)

/**
 * Orders folders by name, ignoring case; folders without a name go last.
 */
class FolderListCollector : Comparator<MediaFolder> {
    override fun compare(a: MediaFolder, b: MediaFolder) =
        compareBy<MediaFolder, String?>(nullsLast(String.CASE_INSENSITIVE_ORDER)) { it.name }.compare(a, b)
}

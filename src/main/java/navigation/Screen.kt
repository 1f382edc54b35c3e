package navigation

/**
 * The tab of the Create screen; kept in SavedStateHandle, so it must stay Serializable (enums are).
 */
enum class Screen { DISCOVER, MY_LIBRARY }

/*
 * Load status of an ad plus an optional message to show.
 */
package adstatus

enum class AdLoadStatus { Unknown, Loaded, NoFill }

data class AdUiState(val status: AdLoadStatus, val message: String?)

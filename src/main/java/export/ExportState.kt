/*
 * Sealed export state with Exporting as its only case.
 */
package export

sealed interface ExportState {
    data object Exporting : ExportState
}

/*
 * Monetization events; Saving reports whether a save is in progress.
 */
package events

sealed class MonetizationEvent {
    data class Saving(val isSaving: Boolean) : MonetizationEvent()
}

/*
 * Typed DataStore keys; the string names are what is stored on disk, so renaming one loses the
 * saved value.
 */
package preferences

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey

object PreferenceKeys {
    val PAYWALL_VISIBLE = booleanPreferencesKey("paywall_visible")
    val selectedAlbumId = longPreferencesKey("selected_album_id")
    val DEBUG_DEVICE = booleanPreferencesKey("debug_device")
    val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
    val PREFERS_MALE = booleanPreferencesKey("prefers_male")
}

package config

object AppConfig {
    /**
     * Makes SettingsViewModel store and show the debug-device flag as set, whatever the device says.
     */
    const val ENFORCE_DEBUG_DEVICE = false
}

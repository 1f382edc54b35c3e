package onboarding

import model.CharacterKind

/**
 * An onboarding choice from the config; choosing it sets the gender preference.
 */
data class OnboardingItem(val title: String, val kind: CharacterKind)

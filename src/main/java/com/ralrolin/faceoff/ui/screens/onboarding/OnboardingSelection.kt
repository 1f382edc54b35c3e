/*
 * Wraps the onboarding item the user chose, and compares equal by that item.
 */
package com.ralrolin.faceoff.ui.screens.onboarding

import onboarding.OnboardingItem

data class OnboardingSelection(val item: OnboardingItem)

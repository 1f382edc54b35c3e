/*
 * Drives onboarding: decides from premium and completion flags whether to show it, lists the
 * configured items, holds the chosen item, and records completion on finish. The derived flows
 * share Eagerly in viewModelScope, so they collect from construction and take their first values
 * from the sources' current values. Call select before finish for a gender preference to be
 * stored.
 */
package com.ralrolin.faceoff.ui.screens.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import model.CharacterKind
import onboarding.OnboardingItem
import project.ProjectCommonCache
import ql.SubscriptionManager

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    projectCommonCache: ProjectCommonCache,
    val subscriptionManager: SubscriptionManager,
) : ViewModel() {

    // true only when the user is neither premium nor done with onboarding.
    val showOnboarding: StateFlow<Boolean> = combine(
        subscriptionManager.isPremium,
        subscriptionManager.isOnboardingCompleted,
    ) { premium, onboardingDone ->
        if (premium) false else !onboardingDone
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = !subscriptionManager.isPremium.value && !subscriptionManager.isOnboardingCompleted.value,
    )

    private val _selection = MutableStateFlow<OnboardingSelection?>(null)
    val selection: StateFlow<OnboardingSelection?> = _selection.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _finished = MutableStateFlow(false)
    val finished: StateFlow<Boolean> = _finished.asStateFlow()

    /**
     * Emits the project's onboarding items, or an empty list when there is no onboarding config.
     * The initial value reads the current project state directly, so items are present before the
     * first emission.
     */
    val onboardingItems: StateFlow<List<OnboardingItem>> =
        projectCommonCache.projectState
            .transform { emit(it.onboardingConfig()?.items() ?: emptyList()) }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = projectCommonCache.projectState.value.onboardingConfig()?.items() ?: emptyList(),
            )

    var timestamp = 0L

    fun select(selection: OnboardingSelection) {
        _selection.value = selection
    }

    /**
     * Stores the completion, and the gender preference of the chosen item if there is one.
     */
    fun finish() {
        viewModelScope.launch {
            // Passes true when the chosen item's kind is MAN, false for any other kind, and null
            // when nothing was selected.
            subscriptionManager.completeOnboarding(selection.value?.let { it.item.kind == CharacterKind.MAN })
            // This is set only after completeOnboarding returns, so observers of finished see it
            // after completion is stored; if that call throws, finished stays false.
            _finished.value = true
        }
    }
}

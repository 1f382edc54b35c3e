/*
 * Keeps the chosen character groups and the entry list stored for each group in private mutable
 * flows with read-only views, and combines the two into a readiness flag; subscription state is
 * passed through unchanged.
 */
package com.ralrolin.faceoff.ui.screens.create.character

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import il.CharacterGroup
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import ql.SubscriptionManager

@HiltViewModel
class CharacterViewModel @Inject constructor(
    subscriptionManager: SubscriptionManager
) : ViewModel() {
    val subscriptionState = subscriptionManager.subscriptionState.asStateFlow()

    private val mutableSelection = MutableStateFlow<List<CharacterGroup>>(listOf())
    val selection = mutableSelection.asStateFlow()

    private val mutableFilters =
        MutableStateFlow<Map<CharacterGroup, List<CharacterGroup>>>(mapOf())
    val filters = mutableFilters.asStateFlow()

    // true once every selected group has at least 10 entries
    val ready = selection.combine(filters) { characters, charactersByGroup ->
        characters.all {
            // A selected group with no stored entries counts as not ready, while an empty
            // selection makes all() true, so ready is true when nothing is selected.
            charactersByGroup[it]?.size?.let { size -> size >= 10 } ?: false
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun select(group: CharacterGroup, selected: Boolean) {
        // List plus appends even if the group is already present, and minus drops only its first
        // occurrence.
        mutableSelection.value = if (selected) selection.value + group else selection.value - group
    }

    fun setEntries(group: CharacterGroup, entries: List<CharacterGroup>) {
        // Replaces any earlier list stored for the group rather than merging with it.
        mutableFilters.value = filters.value + (group to entries)
    }
}

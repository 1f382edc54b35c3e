/*
 * Wraps an upstream flow so that each collection goes through a GroupByKindCollector, turning
 * every character list into a map grouped by kind.
 */
package com.ralrolin.faceoff.ui.screens.create

import entity.Character
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import model.CharacterKind

public class GroupByKindTransform(private val upstream: Flow<*>) : Flow<Map<CharacterKind, List<Character>>> {
    override suspend fun collect(collector: FlowCollector<Map<CharacterKind, List<Character>>>) {
        upstream.collect(GroupByKindCollector(collector))
    }
}

/*
 * Groups each emitted character list by kind and forwards the map downstream; the LinkedHashMap
 * keeps kinds in first-seen order and characters in list order, so [W1, M1, W2] becomes
 * {WOMAN=[W1, W2], MAN=[M1]}.
 */
package com.ralrolin.faceoff.ui.screens.create

import entity.Character
import kotlinx.coroutines.flow.FlowCollector
import model.CharacterKind

public class GroupByKindCollector<T>(private val downstream: FlowCollector<Map<CharacterKind, List<Character>>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val grouped = LinkedHashMap<CharacterKind, MutableList<Character>>()
        val iterator = (value as List<Character>).iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            val kind = element.kind
            val group = grouped.getOrPut(kind) {
                ArrayList()
            }
            group.add(element)
        }
        downstream.emit(
            grouped
        )
    }
}

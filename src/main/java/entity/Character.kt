package entity

import model.CharacterKind

/**
 * A row of character_v2.
 */
data class Character(
    val id: Long,
    val thumbnailUrl: String,
    val characterReady: Boolean,
    val kind: CharacterKind
)

package il

import model.CharacterKind

/**
 * A character group of one kind; its entries are groups of the same kind that each carry a photo.
 */
data class CharacterGroup(val kind: CharacterKind, val photo: String? = null)

/*
 * Three character kinds, of which every kind except PET counts as human.
 */
package model

enum class CharacterKind {
    MAN, WOMAN, PET;

    fun isHuman() = this != PET
}

/*
 * Four states of a bottom sheet: two at rest and two in motion.
 */
package sheet

enum class BottomSheetState { Collapsed, Collapsing, Expanded, Expanding }

/*
 * A single callback; the picked row arrives as an untyped value, and sheetType may be null.
 */
package app.player.ui

/**
 * Receives the row chosen in a PlayerOptionsSheet: the item, its position and the sheet's type.
 */
interface SpeedPickerListener {
    fun onOptionSelected(obj: Any?, position: Int, sheetType: Int?)
}

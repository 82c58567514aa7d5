/*
 * Groups the five colours a dialog uses for its surface, buttons and text.
 */
package ir.syvavio.antitheft.app.ui.tools.dialogs

import androidx.compose.ui.graphics.Color

internal data class DialogColors(
    val background: Color,
    val border: Color,
    val confirmButton: Color,
    val cancelButton: Color,
    val text: Color
)

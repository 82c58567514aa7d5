/*
 * Pairs each snackbar message kind with an opaque ARGB color passed to its constructor.
 */
package ir.syvavio.antitheft.app.core.model.enums

import androidx.compose.ui.graphics.Color

enum class SnackBarMessageTypesEnum(color: Color) {
    SUCCESS(Color(0XFF4CAF50)),
    ERROR(Color(0XFFF44336)),
    INFO(Color(0XFF2196F3)),
}

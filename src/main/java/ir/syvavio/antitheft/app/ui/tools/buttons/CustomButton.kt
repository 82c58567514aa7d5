/*
 * Draws a pill-shaped Material 3 button with a single padded text label. When the caller passes no
 * colors, it picks them from the system dark-theme setting. The container defaults to transparent,
 * and the text falls back to TextColor2Dark or TextColor2.
 */
package ir.syvavio.antitheft.app.ui.tools.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.TirajehScreensBgMainDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

@Composable
fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color? = null,
    textColor: Color? = null,
    borderColor: Color? = if (isSystemInDarkTheme()) TirajehScreensBgMainDark else TirajehFieldsBgLight,
    enabled: Boolean = true,
) {
    // borderColor has a non-null default, so these gray fallbacks apply only when a caller
    // explicitly passes null. For example, in dark theme a null border resolves to Color.Gray.
    val resolvedBorderColor =
        borderColor ?: if (isSystemInDarkTheme()) Color.Gray else Color.DarkGray
    // The 48.dp corner radius rounds the ends fully at typical button heights. The 2.dp border
    // uses the resolved color.
    Button(
        modifier = modifier, onClick = onClick, enabled = enabled,
        shape = RoundedCornerShape(48.dp), colors = ButtonDefaults.buttonColors(
            containerColor = containerColor ?: Color.Transparent
        ), border = BorderStroke(2.dp, resolvedBorderColor)
    ) {
        Text(
            text = text, modifier = Modifier.padding(
                horizontal = 8.dp, vertical = 4.dp
            ), color = textColor ?: if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
        )
    }
}

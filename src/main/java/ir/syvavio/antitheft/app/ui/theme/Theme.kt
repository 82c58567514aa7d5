package ir.syvavio.antitheft.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Background and surface share one colour in each scheme, so screens and surfaces look alike
 * unless a screen sets its own.
 */
private val LightColorScheme = lightColorScheme(
    primary = TirajehBoldGreen,
    secondary = Teal700,
    background = AddDevBg,
    surface = AddDevBg,
    onBackground = TextColor,
    onSurface = TextColor
)

private val DarkColorScheme = darkColorScheme(
    primary = TirajehBoldGreenDark,
    secondary = Teal200,
    background = TirajehScreensBgMainDark,
    surface = TirajehScreensBgMainDark,
    onBackground = TextColorDark,
    onSurface = TextColorDark
)

/**
 * Follows the system dark setting unless darkTheme is passed; both schemes use the same Vazir
 * typography.
 */
@Composable
fun TirajehTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = customTypography,
        content = content
    )
}

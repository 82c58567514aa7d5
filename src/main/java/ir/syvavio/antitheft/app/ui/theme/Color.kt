/*
 * Declares the app's fixed palette as top-level Compose colors, mostly in pairs where the Dark
 * suffix marks the value meant for the dark theme.
 */
package ir.syvavio.antitheft.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each Long is read as ARGB, so the leading FF in every hex literal here is a fully opaque alpha.
 */
val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)
val Teal700 = Color(0xFF018786)
val Black = Color(0xFF000000)
val White = Color(0xFFFFFFFF)
/**
 * Both green values are identical, so switching themes leaves this color unchanged. Several later
 * pairs, such as the mode button and half-active colors, behave the same way.
 */
val TirajehGreen = Color(0xFFD8EFDB)
val TirajehGreenDark = Color(0xFFD8EFDB)
val TirajehBoldGreen = Color(0xFF00AB4F)
val TirajehBoldGreenDark = Color(0xFF3EFE6C)
val TirajehScreensBgMainLight = Color(0xFF83CFD4)
val TirajehScreensBgMainDark = Color(0xFF25273E)
val TirajehFieldsBgLight = Color(0xFF83CFD4)
val TirajehFieldsBgDark = Color(0xFF27253E)

//TEXT FIELDS
val TextColorEnabled = Color(0xFF49454F)
val TextColorEnabledDark = Color(0xFF49454F)
val AddDevBg = Color(0xFFFFFFFF)
val AddDevBgDark = Color(0xFF80808E)
val TextColorHint = Color(0xFF2B2940)
val TextColorHintDark = Color(0xFFE3E3E3)

//TEXT BTN
val InvisibilityIconColor = Color(0xFFF20606)
val InvisibilityIconColorDark = Color(0xFFF20606)
val VisibilityIconColor = Color(0xFF00AA4E)
val VisibilityIconColorDark = Color(0xFF00AA4E)

//SPLASH
val SplashBgColor = Color(0xFF83CFD4)
val SplashBgColorDark = Color(0xFF2B2940)

//ADD DEV BTN
val AddDevBtnBgColor = Color(0xFF2BB04D)
val AddDevBtnBgColorDark = Color(0xFF83CFD4)

val ModeButtonColor = Color(0xFFBCBBC0)
val ModeButtonColorDark = Color(0xFFBCBBC0)
val HalfActiveColor = Color(0xFFDBC926)
val HalfActiveColorDark = Color(0xFFDBC926)

val IconNavColor = Color(0xFF00AB4F)
val IconNavColorDark = Color(0xFF888888)

val TextColor = Color(0xFF27253E)
/**
 * Some values use Compose's predefined Color constants instead of hex literals, and they behave
 * like any other Color value.
 */
val TextColorDark = Color.White
val TextColor2 = Color.Black
val TextColor2Dark = Color.White
val TextColor3 = Color.DarkGray
val TextColor3Dark = Color(0xFF27253E)

/**
 * The disable-anti-theft and stop-dialing pairs have different light and dark values, unlike the
 * mode and half-active pairs above them.
 */
val DisableAntiTheftColor = Color(0xFFE53935)
val DisableAntiTheftColorDark = Color(0xFFD32F2F)

val StopDialingColor = Color(0xFFFF9800)

val StopDialingColorDark = Color(0xFFF57C00)

/*
 * Fixed ARGB color constants that the theme's color scheme assigns to Material roles.
 */
package by.calrimex.titan.store.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Its alpha byte is 00, so it draws nothing whatever its RGB bits.
 */
val Transparent = Color(0x00FFFFFF)

val White = Color(0xFFFFFFFF)

val Grey = Color(0xFFCCCCCC)

val Cyan = Color(0xFF18FFFF)

val LightBlueGrey = Color(0xFFAADCDC)

val Blue = Color(0xFF0CA5C8)

val Jade = Color(0xFF1B7285)

val Teal = Color(0xFF065162)

val Red = Color(0xFFFF0000)

val Black = Color(0xFF000000)

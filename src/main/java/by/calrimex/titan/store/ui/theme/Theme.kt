/*
 * Wraps content in MaterialTheme with one fixed light color scheme and the app Typography. No dark
 * scheme or dynamic color is chosen, so the same colors apply in every system mode.
 */
package by.calrimex.titan.store.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep lightColorScheme defaults, and background and surface both use Jade.
 */
private val LightColorScheme = lightColorScheme(
    primary = LightBlueGrey,
    onPrimary = Teal,
    inversePrimary = Transparent,
    secondary = LightBlueGrey,
    onSecondary = Blue,
    tertiary = Jade,
    onTertiary = White,
    background = Jade,
    onBackground = Black,
    surface = Jade,
    onSurface = LightBlueGrey,
    inverseOnSurface = White,
    error = Red,
    surfaceContainer = Teal,
    surfaceDim = Grey
)

@Composable
fun TitanStoreTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography,
        content = content
    )
}

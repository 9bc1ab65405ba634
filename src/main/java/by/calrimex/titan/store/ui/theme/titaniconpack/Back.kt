/*
 * Builds the back arrow's vector image once, on its first read inside a composition, and caches it
 * in a file-private variable for every later read.
 */
package by.calrimex.titan.store.ui.theme.titaniconpack

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import by.calrimex.titan.store.ui.theme.TitanIconPack

/**
 * Placeholder art for the back arrow: one solid triangle pointing left.
 */
val TitanIconPack.Back: ImageVector
    @Composable get() {
        if (_back != null) {
            return _back!!
        }
        _back = ImageVector.Builder(
            name = "Back",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f,
        ).apply {
            // The fill color is taken from the theme only at this first build. Every later read
            // returns the cached vector with that same color.
            path(
                fill = SolidColor(MaterialTheme.colorScheme.onSurface),
            ) {
                // Starts at the middle of the left edge, (0, 8) in the 16 by 16 viewport, so the
                // tip points left and the base spans the whole right edge.
                moveTo(0f, 8f)
                lineTo(16f, 0f)
                lineTo(16f, 16f)
                close()
            }
        }.build()

        return _back!!
    }

private var _back: ImageVector? = null

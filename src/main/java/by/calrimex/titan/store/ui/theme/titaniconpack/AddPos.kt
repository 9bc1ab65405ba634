/*
 * Builds the install button's vector image on its first read and keeps it in a file-private
 * variable, so every later read, from any composition, returns that same instance.
 */
package by.calrimex.titan.store.ui.theme.titaniconpack

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import by.calrimex.titan.store.ui.theme.Cyan
import by.calrimex.titan.store.ui.theme.TitanIconPack

/**
 * Placeholder art for the install button: one solid cyan bar, which MainScreen labels with a word.
 */
val TitanIconPack.AddPos: ImageVector
    @Composable get() {
        if (_addPos != null) {
            return _addPos!!
        }
        // The 48 by 24 viewport matches the default size in dp, so one path unit is one dp. The
        // path below runs along all four edges, so the fill covers the whole image.
        _addPos = ImageVector.Builder(
            name = "AddPos",
            defaultWidth = 48.dp,
            defaultHeight = 24.dp,
            viewportWidth = 48f,
            viewportHeight = 24f,
        ).apply {
            path(
                fill = SolidColor(Cyan),
            ) {
                moveTo(0f, 0f)
                horizontalLineTo(48f)
                verticalLineTo(24f)
                horizontalLineTo(0f)
                close()
            }
        }.build()

        return _addPos!!
    }

/**
 * Null until the first read. Nothing resets it, so the image lasts as long as the process.
 */
private var _addPos: ImageVector? = null

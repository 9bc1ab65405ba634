/*
 * Builds a two-part icon vector once and keeps it in a file-private nullable field, so later reads
 * of the property return the same ImageVector. The getter is composable because the fill color
 * comes from MaterialTheme, which only a composition can read. Both shapes take that color at the
 * moment of the first build, and the cached vector keeps it for every later read.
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
 * Each read goes through this getter, which returns the cached vector when there is one and builds
 * it only when the field is still null.
 */
val TitanIconPack.UpgrInv: ImageVector
    @Composable get() {
        if (_upgrInv != null) {
            return _upgrInv!!
        }
        // A 15 by 15 viewport drawn at 30 by 30 dp means one path unit covers 2 dp, so the point
        // (12.5, 3.4) lands at 25 dp across and 6.8 dp down.
        _upgrInv = ImageVector.Builder(
            name = "UpgrInv",
            defaultWidth = 30.dp,
            defaultHeight = 30.dp,
            viewportWidth = 15f,
            viewportHeight = 15f,
        ).apply {
            // This first shape lies in the upper part of the viewport, between about y 2.5 and y
            // 6.7.
            path(
                fill = SolidColor(MaterialTheme.colorScheme.onTertiary),
            ) {
                // The relative curves below add their offsets to the point where the previous
                // segment ended; for example, the next line ends at (12.5 - 0.3, 3.4 - 0.4) =
                // (12.2, 3.0).
                moveTo(12.5f, 3.4f)
                curveToRelative(0.0f, -0.2f, -0.1f, -0.3f, -0.3f, -0.4f)
                curveToRelative(-0.2f, -0.1f, -0.3f, 0.0f, -0.5f, 0.1f)
                curveToRelative(-0.3f, 0.3f, -0.5f, 0.5f, -0.8f, 0.8f)
                curveToRelative(0.0f, 0.0f, -0.1f, 0.0f, -0.1f, 0.1f)
                curveToRelative(-0.2f, -0.2f, -0.4f, -0.3f, -0.6f, -0.5f)
                // Absolute curves like this one give their end point directly in viewport units,
                // so the path can mix relative and absolute steps.
                curveTo(9.7f, 2.9f, 9.0f, 2.7f, 8.2f, 2.6f)
                curveToRelative(-0.1f, 0.0f, -0.3f, 0.0f, -0.5f, -0.1f)
                curveToRelative(-0.2f, 0.0f, -0.3f, 0.0f, -0.5f, 0.0f)
                curveToRelative(0.0f, 0.0f, -0.1f, 0.0f, -0.1f, 0.0f)
                curveToRelative(-0.2f, 0.0f, -0.4f, 0.0f, -0.6f, 0.1f)
                curveTo(5.9f, 2.7f, 5.2f, 3.0f, 4.6f, 3.4f)
                curveTo(4.2f, 3.7f, 3.8f, 4.1f, 3.5f, 4.5f)
                curveTo(3.1f, 5.1f, 2.8f, 5.7f, 2.6f, 6.4f)
                curveToRelative(0.0f, 0.2f, 0.1f, 0.3f, 0.2f, 0.3f)
                curveToRelative(0.4f, 0.0f, 0.9f, 0.0f, 1.3f, 0.0f)
                curveToRelative(0.1f, 0.0f, 0.2f, 0.0f, 0.2f, -0.1f)
                curveToRelative(0.0f, -0.1f, 0.1f, -0.2f, 0.1f, -0.2f)
                curveToRelative(0.2f, -0.5f, 0.5f, -1.0f, 0.9f, -1.3f)
                curveTo(6.0f, 4.4f, 6.7f, 4.2f, 7.5f, 4.2f)
                curveToRelative(0.5f, 0.0f, 1.0f, 0.1f, 1.4f, 0.3f)
                curveToRelative(0.3f, 0.2f, 0.6f, 0.3f, 0.9f, 0.6f)
                curveToRelative(0.0f, 0.0f, -0.1f, 0.0f, -0.1f, 0.1f)
                curveTo(9.4f, 5.4f, 9.1f, 5.7f, 8.9f, 6.0f)
                curveTo(8.7f, 6.1f, 8.7f, 6.2f, 8.8f, 6.4f)
                curveTo(8.8f, 6.6f, 9.0f, 6.7f, 9.1f, 6.7f)
                curveToRelative(0.5f, 0.0f, 0.9f, 0.0f, 1.4f, 0.0f)
                curveToRelative(0.5f, 0.0f, 1.0f, 0.0f, 1.6f, 0.0f)
                curveToRelative(0.3f, 0.0f, 0.4f, -0.2f, 0.4f, -0.5f)
                // This curve ends at (12.5, 3.4), the start point set by moveTo, so close() adds
                // no visible edge.
                curveTo(12.5f, 5.3f, 12.5f, 4.3f, 12.5f, 3.4f)
                close()
            }
            // The second shape takes the same fill as the first and lies in the lower part of the
            // viewport, starting at y 8.3 and reaching down to about y 12.
            path(
                fill = SolidColor(MaterialTheme.colorScheme.onTertiary),
            ) {
                moveTo(12.1f, 8.3f)
                curveToRelative(-0.4f, 0.0f, -0.8f, 0.0f, -1.2f, 0.0f)
                curveToRelative(-0.1f, 0.0f, -0.2f, 0.0f, -0.2f, 0.1f)
                curveToRelative(-0.1f, 0.1f, -0.1f, 0.3f, -0.2f, 0.4f)
                curveToRelative(-0.3f, 0.6f, -0.7f, 1.1f, -1.2f, 1.4f)
                curveToRelative(-0.4f, 0.2f, -0.8f, 0.4f, -1.2f, 0.5f)
                curveToRelative(-0.4f, 0.1f, -0.8f, 0.1f, -1.2f, 0.0f)
                curveToRelative(-0.4f, -0.1f, -0.8f, -0.2f, -1.1f, -0.4f)
                curveToRelative(-0.2f, -0.1f, -0.3f, -0.3f, -0.5f, -0.4f)
                curveTo(5.5f, 9.6f, 5.8f, 9.3f, 6.1f, 9.0f)
                curveToRelative(0.1f, -0.1f, 0.1f, -0.3f, 0.1f, -0.4f)
                curveTo(6.2f, 8.5f, 6.0f, 8.3f, 5.8f, 8.3f)
                curveToRelative(-0.9f, 0.0f, -1.9f, 0.0f, -2.8f, 0.0f)
                curveToRelative(-0.2f, 0.0f, -0.5f, 0.2f, -0.4f, 0.5f)
                curveToRelative(0.0f, 0.5f, 0.0f, 0.9f, 0.0f, 1.4f)
                curveToRelative(0.0f, 0.5f, 0.0f, 1.0f, 0.0f, 1.5f)
                curveToRelative(0.0f, 0.2f, 0.1f, 0.3f, 0.3f, 0.4f)
                curveToRelative(0.2f, 0.1f, 0.3f, 0.0f, 0.5f, -0.1f)
                curveToRelative(0.1f, -0.1f, 0.2f, -0.2f, 0.3f, -0.3f)
                curveToRelative(0.2f, -0.2f, 0.4f, -0.4f, 0.5f, -0.5f)
                curveToRelative(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
                curveToRelative(0.1f, 0.1f, 0.2f, 0.1f, 0.2f, 0.2f)
                curveToRelative(0.7f, 0.6f, 1.5f, 1.0f, 2.4f, 1.1f)
                curveToRelative(0.2f, 0.0f, 0.3f, 0.0f, 0.5f, 0.1f)
                curveToRelative(0.2f, 0.0f, 0.3f, 0.0f, 0.5f, 0.0f)
                curveToRelative(0.1f, 0.0f, 0.2f, 0.0f, 0.4f, 0.0f)
                curveToRelative(0.5f, 0.0f, 1.0f, -0.2f, 1.5f, -0.4f)
                curveToRelative(0.8f, -0.3f, 1.4f, -0.9f, 1.9f, -1.5f)
                curveToRelative(0.4f, -0.6f, 0.7f, -1.2f, 0.9f, -1.9f)
                // This curve ends back at the start point (12.1, 8.3) before the path is closed.
                curveTo(12.4f, 8.5f, 12.3f, 8.3f, 12.1f, 8.3f)
                close()
            }
        }.build()

        // The field was set just above, so the non-null assertion cannot fail on this path.
        return _upgrInv!!
    }

/**
 * This field is private to the file and holds the built vector after the first read; it stays null
 * until the getter has run once.
 */
private var _upgrInv: ImageVector? = null

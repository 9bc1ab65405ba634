/*
 * Exposes the icons AddPos, UpgrInv and Back as a list. The list is cached in a file-level
 * variable on first read, so later reads return that same list.
 */
package by.calrimex.titan.store.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import by.calrimex.titan.store.ui.theme.titaniconpack.AddPos
import by.calrimex.titan.store.ui.theme.titaniconpack.Back
import by.calrimex.titan.store.ui.theme.titaniconpack.UpgrInv

private var __AllIcons: List<ImageVector>? = null

val TitanIconPack.AllIcons: List<ImageVector>
    @Composable
    get() {
        if (__AllIcons != null) {
            return __AllIcons!!
        }
        __AllIcons = listOf(AddPos, UpgrInv, Back)
        return __AllIcons!!
    }

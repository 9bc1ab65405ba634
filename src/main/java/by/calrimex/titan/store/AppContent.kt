/*
 * Root composable that draws MainScreen inside TitanStoreTheme, so every screen below it takes the
 * theme's colors.
 */
package by.calrimex.titan.store

import androidx.compose.runtime.Composable
import by.calrimex.titan.store.ui.MainScreen
import by.calrimex.titan.store.ui.theme.TitanStoreTheme

@Composable
fun AppContent() {
    TitanStoreTheme {
        MainScreen()
    }
}

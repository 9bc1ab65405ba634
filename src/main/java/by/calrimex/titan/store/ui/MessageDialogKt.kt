package by.calrimex.titan.store.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

/**
 * Back press and outside taps cannot close this dialog, and onDismissRequest does nothing.
 */
@Composable
fun MessageDialog() {
    androidx.compose.ui.window.Dialog(
        onDismissRequest = { },
        content = { Text("Test") },
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false
        )
    )
}

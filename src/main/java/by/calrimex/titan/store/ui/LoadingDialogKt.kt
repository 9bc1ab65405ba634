package by.calrimex.titan.store.ui

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

/**
 * Blocking spinner. Back press and outside taps cannot close it, and the dismiss request does
 * nothing.
 */
@Composable
fun LoadingDialog() {
    androidx.compose.ui.window.Dialog(
        onDismissRequest = { },
        content = { CircularProgressIndicator() },
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false
        )
    )
}

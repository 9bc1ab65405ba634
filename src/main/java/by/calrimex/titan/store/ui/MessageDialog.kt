/*
 * A modal message with a single button. The text, the button label and the click handler all come
 * from the application-wide model, reached through TitanApplication.instance. The dialog cannot be
 * dismissed any other way, so the button's handler is the only way out, and the model decides what
 * it does: in StoreErrorsTest it empties the list.
 */
package by.calrimex.titan.store.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.window.DialogProperties
import by.calrimex.titan.store.R
import by.calrimex.titan.store.TitanApplication

/**
 * Back press and outside taps cannot close this dialog, and onDismissRequest does nothing.
 */
@Composable
fun MessageDialog() {
    val model = TitanApplication.instance.applicationModel
    androidx.compose.ui.window.Dialog(
        onDismissRequest = { },
        content = {
            Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface).padding(dimensionResource(R.dimen.dp16))) {
                Text(text = model.messageDialogText, color = MaterialTheme.colorScheme.onTertiary)
                // The lambda reads messageDialogHandlers at the moment of the click, so it runs
                // the handler that is set when the user taps, not the one that was set when the
                // dialog was drawn.
                Button(onClick = { model.messageDialogHandlers.onClickMessageDialogButton() }) {
                    Text(text = model.messageDialogButtonText)
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false
        )
    )
}

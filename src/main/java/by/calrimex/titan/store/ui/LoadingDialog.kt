/*
 * Shows a modal spinner beside a text that follows the loadingDialogMessage LiveData of the
 * application-wide model. The model is reached through TitanApplication.instance rather than
 * passed in, so any caller that composes this dialog shows whatever message the model holds at
 * that moment.
 */
package by.calrimex.titan.store.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.window.DialogProperties
import by.calrimex.titan.store.R
import by.calrimex.titan.store.TitanApplication

/**
 * Blocking spinner. Back press and outside taps cannot close it, and the dismiss request does
 * nothing.
 */
@Composable
fun LoadingDialog() {
    // observeAsState recomposes the dialog whenever the LiveData changes, so the text follows
    // progress as it is set, such as the percent that InstallTest waits for; before any value is
    // set it is null.
    val message = TitanApplication.instance.applicationModel.loadingDialogMessage.observeAsState()
    androidx.compose.ui.window.Dialog(
        onDismissRequest = { },
        content = {
            Row(
                modifier = Modifier.background(MaterialTheme.colorScheme.surface).padding(dimensionResource(R.dimen.dp16)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator()
                // A null message is drawn as an empty text beside the spinner, so the row keeps
                // its layout.
                Text(
                    modifier = Modifier.padding(start = dimensionResource(R.dimen.dp16)),
                    text = message.value.orEmpty(),
                    color = MaterialTheme.colorScheme.onTertiary
                )
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false
        )
    )
}

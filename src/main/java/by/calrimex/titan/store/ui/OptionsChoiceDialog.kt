/*
 * Shows a modal prompt asking the user to allow app installation, with Yes and No buttons that
 * call back into the caller. The dialog cannot be dismissed any other way, so the caller must keep
 * it in composition until one callback runs and then stop composing it.
 */
package by.calrimex.titan.store.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import by.calrimex.titan.store.R
import by.calrimex.titan.store.ui.theme.rubikFamily

@Composable
fun OptionChoiceDialog(
    onNoClicked: () -> Unit, onYesClicked: () -> Unit
) {
    // Back presses and outside taps are disabled and the dismiss request does nothing, so the Yes
    // and No buttons are the only exits; neither button hides the dialog by itself.
    Dialog(
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ), onDismissRequest = { /* Not dismissible: an answer is required */ }) {
        // The box fills the whole dialog window so the column can be placed with its own
        // align(Center), which overrides the box's TopStart content alignment.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false
        ) {
            // The background is applied before the padding, so the 16dp padding lies inside the
            // surface-coloured area rather than around it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = MaterialTheme.colorScheme.surface)
                    .padding(dimensionResource(id = R.dimen.dp16))
                    .align(alignment = Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This per-child alignment centres the prompt even though the column's default
                // horizontal alignment is Start.
                Text(
                    text = stringResource(id = R.string.allow_app_install),
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                    color = MaterialTheme.colorScheme.onTertiary,
                    fontWeight = FontWeight.Normal,
                    fontFamily = rubikFamily,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(height = dimensionResource(id = R.dimen.dp16)))
                // The row is centred as a whole, with Yes on the left, No on the right and a 16dp
                // gap between them.
                Row(
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Button(onClick = onYesClicked) { Text(text = "Yes") }
                    Spacer(modifier = Modifier.width(width = dimensionResource(id = R.dimen.dp16)))
                    Button(onClick = onNoClicked) { Text(text = "No") }
                }
            }
        }
    }
}

/*
 * Shows a full-screen dialog with one application's details: a back control, the icon and name,
 * the version, the size in megabytes, a remove button when the package is installed on the device,
 * and a scrolling description. The dialog can only close through onDismissRequest, which the back
 * icon calls, because the system's back press and outside taps are turned off. Installation state
 * is read from the package manager while the dialog composes. Uninstalling is handed to the system
 * through a delete intent.
 */
package by.calrimex.titan.store.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import by.calrimex.titan.store.R
import by.calrimex.titan.store.TitanApplication
import by.calrimex.titan.store.domain.ApplicationInfo
import by.calrimex.titan.store.ui.theme.TitanIconPack
import by.calrimex.titan.store.ui.theme.titaniconpack.Back
import by.calrimex.titan.store.utils.bytesToMeg
import by.calrimex.titan.store.utils.roundToOneDecimal
import coil.compose.AsyncImage

/**
 * Reads icon, name, versionName, fileSize, packageName and description from info. The caller must
 * stop showing the dialog when onDismissRequest fires, since nothing here hides it.
 */
@Composable
fun DetailInfoDialog(
    onDismissRequest: () -> Unit,
    info: ApplicationInfo
) {
    // The context is captured during composition because the button's onClick lambda runs outside
    // composition and cannot read LocalContext itself. It is used only to start the uninstall
    // activity.
    val context = LocalContext.current

    // Both dismiss flags are false, so the system never calls onDismissRequest for back presses or
    // outside taps. The icon click is the only way out.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        // The Box fills the dialog window so the Column can be centered vertically with align,
        // whatever the content height.
        Box(modifier = Modifier.fillMaxSize()) {
            // The scroll state is remembered here so the scroll position survives recompositions.
            // Only the description text uses it.
            val scrollState = rememberScrollState()

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(dimensionResource(R.dimen.dp16))
                    .align(Alignment.Center)
            ) {
                Row(
                    modifier = Modifier
                        .padding(bottom = dimensionResource(R.dimen.dp16)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 16dp icon is the only tappable close target. The "back" Text beside it
                    // has no click handler.
                    Icon(
                        modifier = Modifier
                            .width(dimensionResource(R.dimen.dp16))
                            .height(dimensionResource(R.dimen.dp16))
                            .clickable {
                                onDismissRequest()
                            },
                        imageVector = TitanIconPack.Back,
                        contentDescription = stringResource(R.string.back),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        modifier = Modifier
                            .padding(
                                start = dimensionResource(R.dimen.dp16)
                            ),
                        text = stringResource(R.string.back)
                    )
                }
                Row(
                    modifier = Modifier
                        .padding(bottom = dimensionResource(R.dimen.dp16)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The fixed 48dp box reserves the icon slot, so the name keeps the same indent
                    // whether or not an image is drawn.
                    Box(
                        modifier = Modifier.size(dimensionResource(R.dimen.dp48)),
                        contentAlignment = Alignment.Center
                    ) {
                        // An empty icon string skips AsyncImage entirely and leaves a blank 48dp
                        // slot instead of trying to load an empty model.
                        if (info.icon.isNotEmpty()) {
                            AsyncImage(
                                model = info.icon,
                                modifier = Modifier.size(dimensionResource(R.dimen.dp48)),
                                contentDescription = ""
                            )
                        }
                    }
                    Text(
                        modifier = Modifier
                            .padding(start = dimensionResource(R.dimen.dp16)),
                        text = info.name
                    )
                }
                Text(
                    text = stringResource(
                        R.string.version,
                        info.versionName
                    )
                )
                // The byte count is converted with bytesToMeg and then rounded with
                // roundToOneDecimal before it is formatted into the app_size string.
                Text(
                    text = stringResource(
                        R.string.app_size,
                        info.fileSize.bytesToMeg().roundToOneDecimal()
                    )
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = dimensionResource(R.dimen.dp16)),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Every installed application is listed with flags 0 on each composition of
                    // this Row, through the application instance rather than the captured context.
                    // The package is then matched by exact packageName.
                    val installedApps = TitanApplication.instance.packageManager.getInstalledApplications(0)
                    val appInfo = installedApps.find { it.packageName == info.packageName }
                    // When the package is not installed, the Row stays empty but keeps its top
                    // padding. Because null is a singleton, the identity comparison works the same
                    // as != here.
                    if(appInfo !== null) {
                        // The click sends ACTION_DELETE with a package: URI, so the system shows
                        // its own uninstall confirmation. Nothing waits for the result; the
                        // button's presence is checked again only when the Row recomposes. The
                        // all-zero CutCornerShape gives square corners.
                        Button(
                            onClick = {
                                val deleteIntent = Intent(Intent.ACTION_DELETE)
                                deleteIntent.data = Uri.parse("package:${info.packageName}")
                                ContextCompat.startActivity(context, deleteIntent, null)
                            },
                            shape = CutCornerShape(0f, 0f, 0f, 0f),
                            colors = ButtonColors(
                                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                                contentColor = MaterialTheme.colorScheme.inverseOnSurface,
                                disabledContainerColor = MaterialTheme.colorScheme.surfaceDim,
                                disabledContentColor = MaterialTheme.colorScheme.inverseOnSurface
                            ),
                            contentPadding = PaddingValues(horizontal = 0.dp)
                        ) {
                            // Zero padding here, together with zero horizontal contentPadding,
                            // makes the button only as wide as its label.
                            Row(
                                modifier = Modifier.padding(all = 0.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = stringResource(R.string.remove),
                                    modifier = Modifier.padding(vertical = 0.dp)
                                )
                            }
                        }
                    }
                }
                // The sp20 dimension is read as a Dp, and its raw number is reused as an sp size.
                // For example, a resource value of 20 becomes 20.sp.
                Text(
                    modifier = Modifier.padding(vertical = dimensionResource(R.dimen.dp16)),
                    fontSize = dimensionResource(R.dimen.sp20).value.sp,
                    text = stringResource(R.string.description)
                )
                // A long description scrolls inside this Text using the scroll state remembered
                // above. The header, version, size and button rows do not scroll.
                Text(
                    modifier = Modifier.verticalScroll(scrollState),
                    text = info.description
                )
            }
        }
    }
}

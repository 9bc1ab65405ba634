/*
 * Draws the store's main screen: a scrolling list of applications taken from the shared
 * ApplicationViewModel, with dialogs drawn over it. Every piece of state is read from the model's
 * LiveData through observeAsState, so each value the model posts recomposes the screen. Every user
 * action goes back to the model through the small click factories at the end of the file. Before
 * the list, the screen checks whether this app may install packages and, if not and the model asks
 * for it, offers to open the matching system settings page. Each row shows an icon, a name, a
 * version and a status button chosen by the app's ApplicationStatus.
 */
package by.calrimex.titan.store.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import by.calrimex.titan.store.BuildConfig
import by.calrimex.titan.store.R
import by.calrimex.titan.store.TitanApplication
import by.calrimex.titan.store.domain.ApplicationInfo
import by.calrimex.titan.store.domain.ApplicationStatus
import by.calrimex.titan.store.models.ApplicationViewModel
import by.calrimex.titan.store.ui.theme.Teal
import by.calrimex.titan.store.ui.theme.TitanIconPack
import by.calrimex.titan.store.ui.theme.rubikFamily
import by.calrimex.titan.store.ui.theme.titaniconpack.AddPos
import by.calrimex.titan.store.ui.theme.titaniconpack.UpgrInv
import by.calrimex.titan.store.ui.view.verticalScrollbar
import coil.compose.AsyncImage

@Composable
fun MainScreen() {
    // The model is fetched from the application object on each composition rather than passed in,
    // so every call below works on that one view model.
    val model: ApplicationViewModel = TitanApplication.instance.applicationModel
    val context: Context = LocalContext.current
    // observeAsState yields null until the LiveData holds a value, which is why the check below
    // compares with true: null and false both keep the dialog hidden.
    val showInstallAppDialog = model.showInstallAppDialog.observeAsState()
    // Installing from unknown sources is a per-app permission since Android O, a global setting before
    val isAppInstallAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The permission is read again on every recomposition and is not remembered, so a change
        // made in settings takes effect once the screen recomposes.
        context.packageManager.canRequestPackageInstalls()
    } else {
        // Any value other than 1 counts as installs not allowed.
        Settings.Secure.getInt(context.contentResolver, Settings.Secure.INSTALL_NON_MARKET_APPS) == 1
    }
    // The dialog needs both conditions: installs disallowed and the model's flag set. The trailing
    // lambda is the yes action and leaves the flag untouched, while the no action clears it
    // through hideInstallAppDialog.
    if (!isAppInstallAllowed && showInstallAppDialog.value == true) OptionChoiceDialog(
        onNoClicked = model::hideInstallAppDialog
    ) {
        ContextCompat.startActivity(
            context,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The URI comes from a string resource with the application ID substituted as its
                // first format argument, so the settings page targets this package.
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse(context.getString(R.string.app_install_permission_uri, BuildConfig.APPLICATION_ID))
                )
            } else {
                // Before Android O there is no per-app page, so the general security settings
                // screen is opened instead.
                Intent(Settings.ACTION_SECURITY_SETTINGS)
            },
            null
        )
    }
    // The Scaffold supplies innerPadding so the list content sits clear of the 60dp bottom bar.
    Scaffold(
        bottomBar = {
            BottomAppBar(
                modifier = Modifier.height(60.dp)
            ) {
                MainBottomBarContent(model = model)
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(
                    start = 24.dp,
                    end = 24.dp,
                    top = 24.dp,
                    bottom = 0.dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Until the model posts a list, the screen renders no rows rather than failing on
            // null.
            val appList = model.appList.observeAsState().value ?: emptyList()
            // One remembered ScrollState drives both verticalScroll and the custom scrollbar, so
            // the slider tracks the real offset and survives recomposition.
            val scrollState: ScrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .verticalScrollbar(
                        scrollState,
                        sliderColor = MaterialTheme.colorScheme.onSurface,
                        scrollBarColor = MaterialTheme.colorScheme.inversePrimary
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A plain loop inside a scrolling Column composes every row at once, not lazily,
                // so the cost grows with the size of the list.
                for (app in appList) {
                    Row(
                        modifier = Modifier
                            .padding(vertical = dimensionResource(R.dimen.dp12))
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The 48dp box stays clickable even when there is no icon, so the tap
                        // target keeps its size.
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .clickable(onClick = onIconClick(model, app)),
                            contentAlignment = Alignment.Center
                        ) {
                            val icon = app.icon
                            // An empty icon string skips AsyncImage entirely, leaving a blank 48dp
                            // square in the row.
                            if (icon.isNotEmpty()) {
                                AsyncImage(
                                    model = icon,
                                    contentDescription = "",
                                    modifier = Modifier.size(48.dp),
                                )
                            }
                        }
                        // weight(1f) gives the name and version all width left over by the fixed
                        // 48dp boxes and the 4dp gaps, which pushes the status button to the row's
                        // end.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable(onClick = onRowClick(model, app)),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                modifier = Modifier.padding(2.dp),
                                text = app.name,
                                fontFamily = rubikFamily,
                                fontWeight = FontWeight.Normal,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Text(
                                modifier = Modifier.padding(2.dp),
                                text = app.versionName,
                                fontFamily = rubikFamily,
                                fontWeight = FontWeight.Normal,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        // Only UPDATE_AVAILABLE and NOT_INSTALLED get a button; every other status
                        // leaves that slot empty.
                        when (app.applicationStatus) {
                            // The update button differs from the install button only in its icon
                            // and label; both end in model.onInstallApp.
                            ApplicationStatus.UPDATE_AVAILABLE ->
                                Box(
                                    modifier = Modifier
                                        .background(MaterialTheme.colorScheme.inversePrimary)
                                        .size(48.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .clickable(onClick = onUpdateClick(model, app)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Image(
                                        imageVector = TitanIconPack.UpgrInv,
                                        contentDescription = null
                                    )
                                }
                            // Shown for apps not yet on the device; it shares the same background,
                            // size and shape as the update button.
                            ApplicationStatus.NOT_INSTALLED ->
                                Box(
                                    modifier = Modifier
                                        .background(MaterialTheme.colorScheme.inversePrimary)
                                        .size(48.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .clickable(onClick = onInstallClick(model, app)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Image(
                                        imageVector = TitanIconPack.AddPos,
                                        contentDescription = null
                                    )
                                    Text(text = "Установить", color = Teal, fontSize = 7.sp)
                                }
                            else -> {}
                        }
                    }
                    // A divider follows every row, the last one included.
                    HorizontalDivider(
                        thickness = dimensionResource(R.dimen.dp1),
                        color = Color.White
                    )
                }
            }
            // The dialog is driven by the value itself: a non-null ApplicationInfo shows it with
            // that info, and null hides it.
            val applicationInfo = model.showAppInfoDialog.observeAsState().value
            if (applicationInfo != null) DetailInfoDialog(
                onDismissRequest = onDetailDismiss(model),
                info = applicationInfo
            )
            // As with the install dialog, the loading dialog appears only for true; null and false
            // both hide it.
            if (model.showLoadingDialog.observeAsState().value == true)
                LoadingDialog()
            // The message dialog follows the same rule, shown only while the model's flag is true.
            if (model.showMessageDialog.observeAsState().value == true)
                MessageDialog()
        }
    }
}

// Each returns the onClick of a row's part: the icon and the text open the app's details, the
// buttons start its download, and the dismiss closes the details.
private fun onIconClick(model: ApplicationViewModel, app: ApplicationInfo): () -> Unit = { model.onClickApp(app) }

/**
 * Makes the same call as onIconClick, so a tap on the icon and a tap on the text behave alike.
 */
private fun onRowClick(model: ApplicationViewModel, app: ApplicationInfo): () -> Unit = { model.onClickApp(app) }

/**
 * Makes the same call as onInstallClick, so update and install share one path in the model.
 */
private fun onUpdateClick(model: ApplicationViewModel, app: ApplicationInfo): () -> Unit = { model.onInstallApp(app) }

private fun onInstallClick(model: ApplicationViewModel, app: ApplicationInfo): () -> Unit = { model.onInstallApp(app) }

/**
 * Returns a new lambda on each call, so each recomposition passes the dialog a fresh instance.
 */
private fun onDetailDismiss(model: ApplicationViewModel): () -> Unit = { model.hideAppInfoDialog() }

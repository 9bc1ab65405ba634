/*
 * Bottom bar: one full-width row in which SpaceBetween keeps the store name at the left edge and
 * the version label at the right edge.
 */
package by.calrimex.titan.store.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import by.calrimex.titan.store.BuildConfig
import by.calrimex.titan.store.R
import by.calrimex.titan.store.models.ApplicationViewModel

/**
 * The store's name and its version; quick taps on the version switch developer mode.
 */
@Composable
fun MainBottomBarContent(model: ApplicationViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = stringResource(R.string.store_app_name))
        // Every tap goes to the model's onClickVersion, which does the counting. DeveloperModeTest
        // finds this label by the exact text built from VERSION_NAME, so a change to that format
        // or to the version also needs the test changed.
        Text(
            modifier = Modifier.clickable(onClick = model::onClickVersion),
            text = stringResource(R.string.version, BuildConfig.VERSION_NAME)
        )
    }
}

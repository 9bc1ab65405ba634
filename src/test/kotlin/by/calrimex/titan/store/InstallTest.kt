/*
 * Tests installing from a row's button, with the server on both mirrors and a device that may
 * install. installerRequest waits, running the main looper, until the next started activity is an
 * ACTION_VIEW and then takes it. For that reason each test clears the earlier started activities
 * before its click.
 */
package by.calrimex.titan.store

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import by.calrimex.titan.store.service.RequestService
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 6: a row's button downloads the APK in parts and hands it to the system installer. */
@RunWith(RobolectricTestRunner::class)
class InstallTest {
    @get:Rule(order = 0)
    val store = StoreStandIn(StoreStandIn.MIRROR_A, StoreStandIn.MIRROR_B)

    @get:Rule(order = 1)
    val device = deviceRule(canInstall = true)

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private val application = RuntimeEnvironment.getApplication()

    private fun installerRequest(): Intent {
        // Only the head of the queue is checked, so an older activity still queued would keep this
        // waiting until the 20 second limit of waitFor runs out.
        compose.waitFor { shadowOf(application).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        return shadowOf(application).nextStartedActivity
    }

    @Test
    fun theInstallButtonSavesTheStoresFileAndAsksTheInstallerForIt() {
        compose.waitForText("Заметки")
        shadowOf(application).clearNextStartedActivities()
        compose.rowPart("Заметки", 1)!!.performClick()
        val request = installerRequest()
        // The APK reaches the installer as a content URI from the app's FileProvider, together
        // with the package-archive MIME type.
        assertEquals("by.calrimex.titan.store.fileprovider", request.data!!.authority)
        assertEquals("application/vnd.android.package-archive", request.type)
        // The progress text is awaited before the compare, so the check only runs once the app
        // reports the download complete.
        compose.waitFor { TitanApplication.instance.applicationModel.loadingDialogMessage.value == "Загружено 100 %" }
        // The saved copy must equal the server folder's notes-1.2.apk byte for byte. StoreServer
        // serves files in parts of 512 KiB, so a file larger than one part also checks that the
        // parts are joined in order.
        assertArrayEquals(
            File(StoreStandIn.folder, "files/notes-1.2.apk").readBytes(),
            File(application.getExternalFilesDir(null), "notes-1.2.apk").readBytes()
        )
    }

    @Test
    fun theUpdateButtonRemovesTheAppsUpdateNotification() {
        val notifications = shadowOf(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Starting RequestService by hand posts the service's own notification and one for the
        // Titan Store update: two in all, since Mail is not installed here.
        Robolectric.buildService(RequestService::class.java).create().startCommand(0, 1)
        compose.waitFor { notifications.size() == 2 }
        compose.waitForText("Почта")
        shadowOf(application).clearNextStartedActivities()
        // Titan Store has an update button. Pressing it must remove that app's update
        // notification, leaving only the service's own.
        compose.rowPart("Titan Store", 1)!!.performClick()
        installerRequest()
        compose.waitFor { notifications.size() == 1 }
    }

    @Test
    fun aFileThatTheStoreLacksOrAStoreThatCantBeReachedEndsInTheMessageDialog() {
        compose.waitForText("Заметки")
        // The server reads its folder on every request, and it answers a missing file with 404, so
        // only this download fails while the list already shown stays.
        File(store.catalogue, "files/notes-1.2.apk").delete()
        compose.rowPart("Заметки", 1)!!.performClick()
        compose.waitForText("Не удалось загрузить файл")
        compose.onNodeWithText("ОК").performClick()
        compose.waitForIdle()
        // Stopping the server process leaves nothing answering on the mirrors, and the same dialog
        // text is expected for that failure.
        store.after()
        compose.rowPart("Заметки", 1)!!.performClick()
        compose.waitForText("Не удалось загрузить файл")
    }
}

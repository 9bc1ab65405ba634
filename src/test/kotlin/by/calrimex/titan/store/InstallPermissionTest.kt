/*
 * Tests the install-right question on a device that, at start, may not install packages. No server
 * runs for these tests; only the question, the settings request and the download folder are
 * checked. The question is found by its exact text on the screen.
 */
package by.calrimex.titan.store

import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 7: while the app may not install packages it asks for the right; once granted, old downloads go. */
@RunWith(RobolectricTestRunner::class)
class InstallPermissionTest {
    @get:Rule(order = 0)
    val device = deviceRule(canInstall = false)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val question = "Разрешить этому приложению устанавливать другие приложения?"

    @Test
    fun yesOpensThisAppsUnknownSourcesSettingsAndNoClosesTheQuestion() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Clears the activities started so far, so the one read below is the one that Yes started.
        application.clearNextStartedActivities()
        compose.onNodeWithText("Yes").performClick()
        val request = application.nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.action)
        // The settings page is opened for this app's own package, so the user grants the right to
        // this app alone.
        assertEquals("package:by.calrimex.titan.store", request.dataString)
        // Yes leaves the question on screen; it goes away on No, or once a resume finds the right
        // granted, as the second test shows.
        compose.onNodeWithText(question).assertExists()
        compose.onNodeWithText("No").performClick()
        compose.onNodeWithText(question).assertDoesNotExist()
    }

    @Test
    fun aResumeWithTheRightClosesTheQuestionAndKeepsOnlyTheNewestDownloadOfEachApp() {
        // The app's external files folder under Robolectric's working directory, where downloaded
        // APKs are kept. It is emptied first so that files left by another test play no part.
        val downloads = File("sdcard/Android/data/by.calrimex.titan.store/files")
        downloads.deleteRecursively()
        downloads.mkdirs()
        // Two files each for notes and mail, and one for shop. Afterwards the test expects only
        // notes-1.2.apk and mail-3.0.apk, so both beta files and the older notes file must be
        // deleted.
        for (name in listOf("notes-1.1.apk", "notes-1.2.apk", "mail-beta.apk", "mail-3.0.apk", "shop-beta.apk")) {
            File(downloads, name).writeText(name)
        }
        compose.onNodeWithText(question).assertExists()
        // Granting the right in the package manager shadow changes nothing on screen by itself;
        // the app only sees it on the resume that follows.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        compose.resume()
        compose.waitForIdle()
        compose.onNodeWithText(question).assertDoesNotExist()
        assertEquals(setOf("notes-1.2.apk", "mail-3.0.apk"), downloads.list()!!.toSet())
    }
}

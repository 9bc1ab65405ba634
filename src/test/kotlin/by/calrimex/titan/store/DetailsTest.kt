/*
 * Robolectric UI tests of the details dialog. Each test starts the server on both mirror
 * addresses, sets up a device that may install and has Mail at version code 30, and then starts
 * MainActivity; rows are found by their visible text. The rule order makes sure the server and the
 * device are ready before the activity starts and sends its first list request.
 */
package by.calrimex.titan.store

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 4 and 5: a row opens the app's details; Remove, for an installed app only, asks the system to uninstall. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    @get:Rule(order = 0)
    val store = StoreStandIn(StoreStandIn.MIRROR_A, StoreStandIn.MIRROR_B)

    /**
     * Mail is installed, so its details must offer Remove; Notes is not installed, so its details
     * must not.
     */
    @get:Rule(order = 1)
    val device = deviceRule(canInstall = true, "com.example.mail" to 30L)

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Matches only nodes inside a dialog window, so a text that also shows in the list behind the
     * dialog counts only when the details show it.
     */
    private val inDialog = hasAnyAncestor(isDialog())

    @Test
    fun theNameOpensTheDetailsWithoutRemoveForAnAppNotInstalledAndBackClosesThem() {
        compose.waitForText("Заметки")
        compose.onNode(hasText("Заметки") and hasClickAction()).performClick()
        for (text in listOf("Назад", "Заметки", "Версия: 1.2", "Размер: 1.0 МБ", "Описание", "Общие заметки отдела.")) {
            compose.onNode(hasText(text) and inDialog).assertExists()
        }
        compose.onNode(hasText("Удалить") and inDialog).assertDoesNotExist()
        // The back control is clicked by its content description; its word in the dialog was
        // already checked as text above.
        compose.onNode(hasContentDescription("Назад")).performClick()
        compose.onNode(isDialog()).assertDoesNotExist()
    }

    @Test
    fun theIconOpensTheDetailsWhoseRemoveAsksToUninstallTheApp() {
        compose.waitForText("Почта")
        // Offset -1 takes the node just before the name in the row, which is the icon, so this
        // test opens the details through the icon rather than the name.
        compose.rowPart("Почта", -1)!!.performClick()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Drops the activities started so far, so nextStartedActivity below can only be the one
        // that Remove started.
        application.clearNextStartedActivities()
        compose.onNode(hasText("Удалить") and inDialog).performClick()
        val request = application.nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, request.action)
        // Remove must hand the system a delete request for the package URI; the app does not
        // remove the package itself.
        assertEquals("package:com.example.mail", request.dataString)
    }
}

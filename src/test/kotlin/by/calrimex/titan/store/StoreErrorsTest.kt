/*
 * A single test walks through each way the list can fail, using one activity throughout. Each step
 * breaks the server's copy of the catalogue or the server itself, pauses and resumes the activity
 * so the app asks again, and closes the error dialog before the next step. The last step restores
 * the catalogue and runs the server on one mirror only.
 */
package by.calrimex.titan.store

import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: when every mirror fails, each failure shows its own text, and its button empties the list; one mirror is enough. */
@RunWith(RobolectricTestRunner::class)
class StoreErrorsTest {
    @get:Rule(order = 0)
    val store = StoreStandIn(StoreStandIn.MIRROR_A, StoreStandIn.MIRROR_B)

    @get:Rule(order = 1)
    val device = deviceRule(canInstall = true)

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun eachFailureOfEveryMirrorShowsItsOwnErrorWhoseButtonEmptiesTheListAndOneMirrorIsEnough() {
        compose.waitForText("Почта")
        // listsAnswered counts the server's log lines for lists answered with 200; two must be in
        // before the catalogue is touched.
        compose.waitFor { store.listsAnswered == 2 }
        // With catalogue.json gone, reading it fails with an IOException, which StoreServer
        // answers with 404.
        File(store.catalogue, "catalogue.json").delete()
        compose.resume()
        compose.waitForText("Не удалось получить список приложений: сервер не отвечает")
        compose.onNodeWithText("Почта").assertExists()
        compose.onNodeWithText("ОК").performClick()
        compose.waitForIdle()
        compose.onNode(isDialog()).assertDoesNotExist()
        // The OK button empties the list, so the rows shown before the failure are gone too.
        compose.onNodeWithText("Почта").assertDoesNotExist()

        // The cut-off JSON is served with 200, so the failure lies in reading the list. The
        // expected text has no suffix, and waitForText matches it whole.
        File(store.catalogue, "catalogue.json").writeText("[{\"package\":")
        compose.resume()
        compose.waitForText("Не удалось получить список приложений")
        compose.onNodeWithText("ОК").performClick()

        // Stopping the process leaves nothing listening on either address, which brings the
        // connection text.
        store.after()
        compose.resume()
        compose.waitForText("Не удалось получить список приложений: проверьте подключение к интернету")
        compose.onNodeWithText("ОК").performClick()

        // Restores the catalogue from the source folder and starts the server on one mirror only;
        // the list must come back.
        File(StoreStandIn.folder, "catalogue.json").copyTo(File(store.catalogue, "catalogue.json"), overwrite = true)
        store.start(StoreStandIn.MIRROR_B)
        compose.resume()
        compose.waitForText("Почта")
    }
}

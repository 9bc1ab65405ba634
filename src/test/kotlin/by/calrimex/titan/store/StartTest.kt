/*
 * Tests the start against a paused server. The class rule starts the server once for the whole
 * class, and pauseStore, which runs before the activity exists, stops its process, so the loading
 * dialog stays up until the test resumes it. Mail is installed at version code 30.
 */
package by.calrimex.titan.store

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 and 2: the start asks for the list at once, behind the loading dialog, then shows a row for each app. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val device = deviceRule(canInstall = true, "com.example.mail" to 30L)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheLoadingDialogThenTheCataloguesRows() {
        compose.onNode(hasText("Обновление списка приложений...") and hasAnyAncestor(isDialog())).assertExists()
        // Resuming the process lets the list request that was held back be answered.
        store.pause(false)
        compose.waitForText("Почта")
        compose.onNodeWithText("1.2").assertExists()
        compose.rowPart("Заметки", 1)!!.assert(hasText("Установить"))
        // Titan Store's row has a button, but not the install one. Mail, installed at 30, has
        // nothing to the right of its name, so rowPart gives null.
        compose.rowPart("Titan Store", 1)!!.assert(!hasText("Установить"))
        assertNull(compose.rowPart("Почта", 1))
        // Icons are fetched after the list arrives; the test ends only once notes.png has been
        // served with 200.
        compose.waitFor { store.log.any { it.endsWith("/v2/icon/notes.png 200") } }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val store = StoreStandIn(StoreStandIn.MIRROR_A, StoreStandIn.MIRROR_B)

        /**
         * JUnit runs BeforeClass inside the class rule, so the server process has already been
         * started when this pauses it.
         */
        @BeforeClass
        @JvmStatic
        fun pauseStore() = store.pause(true)
    }
}

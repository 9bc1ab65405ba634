/*
 * Tests developer mode through the version label. The server runs only on the DEV address, so the
 * first list request fails, and the list appears only once the mode is on and the app asks there.
 * After each burst of taps, the test reads the latest toast from Robolectric's ShadowToast.
 */
package by.calrimex.titan.store

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Job 9: quick taps on the version switch developer mode, and with it the store the list comes from. */
@RunWith(RobolectricTestRunner::class)
class DeveloperModeTest {
    @get:Rule(order = 0)
    val store = StoreStandIn(StoreStandIn.DEV)

    @get:Rule(order = 1)
    val device = deviceRule(canInstall = true)

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Clicks the version label the given number of times back to back; the label text must match
     * the version string exactly.
     */
    private fun tapVersion(times: Int) = repeat(times) { compose.onNodeWithText("Версия: 1.0.2501161142").performClick() }

    @Test
    fun quickTapsOnTheVersionSwitchDeveloperModeOnAndAfterAPauseOff() {
        // No server answers on the mirror addresses, so the first list fails; the error dialog is
        // closed before the taps so that they reach the label.
        compose.waitForText("Не удалось получить список приложений: проверьте подключение к интернету")
        compose.onNodeWithText("ОК").performClick()
        // The first tap after a pause only starts the count.
        tapVersion(8)
        // Eight taps after the first only bring a prompt to keep going, so the switch needs a
        // longer run.
        assertEquals("Продолжайте!", ShadowToast.getTextOfLatestToast())
        tapVersion(8)
        assertEquals("Режим разработчика включен", ShadowToast.getTextOfLatestToast())
        assertEquals(true, TitanApplication.instance.applicationSettings.isDevMode())
        // With the mode on, the list is fetched again, this time from the DEV address, where Mail
        // is listed.
        compose.waitForText("Почта")
        tapVersion(4)
        // Four more taps are not enough to switch, so the latest toast is still the one that
        // reported the mode on.
        assertEquals("Режим разработчика включен", ShadowToast.getTextOfLatestToast())
        // A pause of 5.1 seconds resets the count, so the sixteen taps that follow turn the mode
        // back off.
        Thread.sleep(5100)
        tapVersion(16)
        assertEquals("Режим разработчика выключен", ShadowToast.getTextOfLatestToast())
        assertEquals(false, TitanApplication.instance.applicationSettings.isDevMode())
    }
}

/*
 * Tests the update notifications with Mail installed at version code 20, for which the tests
 * expect an update. The activity's start request for the service is taken from Robolectric and run
 * by hand on one service instance. The test then counts the posted notifications and the lists
 * answered.
 */
package by.calrimex.titan.store

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import by.calrimex.titan.store.service.RequestService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 8: the start asks for RequestService, which posts its own notification and one for each app with an update. */
@RunWith(RobolectricTestRunner::class)
class UpdateNotificationsTest {
    @get:Rule(order = 0)
    val store = StoreStandIn(StoreStandIn.MIRROR_A, StoreStandIn.MIRROR_B)

    @get:Rule(order = 1)
    val device = deviceRule(canInstall = true, "com.example.mail" to 20L)

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theStartedServicePostsItsOwnNotificationAndOneForEachUpdate() {
        val application = RuntimeEnvironment.getApplication()
        // Robolectric records the service start without running it; this is the intent that the
        // activity sent.
        val request = shadowOf(application).nextStartedService
        assertEquals(RequestService::class.java.name, request.component!!.className)
        // The second start, as from the activity's next onCreate, leaves the one check running.
        val service = Robolectric.buildService(RequestService::class.java, request).create().startCommand(0, 1).startCommand(0, 2).get()
        assertEquals("Проверка обновлений запущена", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        val notifications = shadowOf(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Three notifications in all: the service's own and one for each of the two updates.
        compose.waitFor { notifications.size() == 3 }
        val updates = notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }
        // The service's own notification has no text, so the filter leaves only the update
        // notifications.
        assertEquals(
            setOf("Обновление для Titan Store" to "Доступно обновление", "Обновление для Почта" to "Доступно обновление"),
            updates.filter { it.second != null }.toSet()
        )
        // After a second's wait, exactly three lists must have been answered, so no further check
        // reached the server.
        Thread.sleep(1000)
        assertEquals(3, store.listsAnswered)
    }
}

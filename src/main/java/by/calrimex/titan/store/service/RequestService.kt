/*
 * Runs as a foreground service that polls for app updates every two hours on one background thread
 * and posts a notification for each app whose status is UPDATE_AVAILABLE. onCreate shows an
 * ongoing notification and calls startForeground. onStartCommand starts the polling thread only if
 * none exists. onDestroy interrupts that thread, and an interrupt during the sleep ends it. The
 * channel id is resolved lazily, on first use in onCreate.
 */
package by.calrimex.titan.store.service

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import by.calrimex.titan.store.MainActivity
import by.calrimex.titan.store.R
import by.calrimex.titan.store.TitanApplication
import by.calrimex.titan.store.domain.ApplicationStatus
import by.calrimex.titan.store.domain.Updater
import by.calrimex.titan.store.utils.NotificationUtils

private const val CHANNEL_NAME = "Канал"

const val CHANNEL_ID = "notification_channel"

const val CHANNEL_DESCRIPTION = "Канал для всех уведомлений"

var NOTIFICATION_ID = 0

class RequestService : Service() {
    private val application = TitanApplication.instance

    /**
     * Notification channels exist only from API 26, so older versions get an empty id.
     */
    private val channelId: String by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(
                application.notificationManager, CHANNEL_ID, CHANNEL_NAME
            )
        } else {
            ""
        }
    }

    override fun onCreate() {
        super.onCreate()
        val notificationIntent = Intent(this, MainActivity::class.java)
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(IconCompat.createWithResource(this, R.drawable.ic_small_icon))
            .setContentIntent(
                PendingIntent.getActivity(
                    this, 2, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setContentTitle(getString(R.string.service_launched))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
        // Uses id 1 for the service's own notification, separate from the update notifications
        // posted by the polling loop.
        startForeground(1, notification)
    }

    // The polling thread: a later start of this service leaves it running, and onDestroy stops it.
    private var updatesThread: Thread? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (updatesThread == null) checkForUpdates()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun checkForUpdates() {
        updatesThread = Thread {
            // This loop runs until onDestroy interrupts the thread.
            while (true) {
                // Errors passed to onError are dropped, so a failed check still goes on to the
                // returned list and then to the two-hour sleep.
                val applicationsInfo = Updater().applicationsInfo(object: Updater.Handlers {
                    override fun onError(error: String) { /* Ignore */ }
                })
                // This loop variable shadows the service's application field, which is why the
                // notification manager is reached through this@RequestService.
                for (application in applicationsInfo) {
                    if (application.applicationStatus != ApplicationStatus.UPDATE_AVAILABLE) continue
                    with(NotificationUtils) { this@RequestService.deliverNotification(
                        notificationManager = this@RequestService.application.notificationManager,
                        title = getString(R.string.update_available_for, application.name),
                        channelId = CHANNEL_ID, text = getString(R.string.update_available),
                        packageName = application.packageName
                    ) }
                }
                try {
                    // 1000 * 60 * 60 * 2 = 7,200,000 ms, or two hours, which fits in an Int.
                    Thread.sleep(1000 * 60 * 60 * 2)
                } catch (_: InterruptedException) {
                    // The interrupt from onDestroy lands here and ends the thread instead of
                    // starting another cycle.
                    return@Thread
                }
            }
        }.apply { start() }
    }

    override fun onDestroy() {
        updatesThread?.interrupt()
        super.onDestroy()
    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    override fun onBind(intent: Intent): IBinder? = null
}

/*
 * Posts app notifications that open MainActivity when tapped, and registers the high-importance
 * channel they use. Each posted notification gets a new ID. That ID is stored per package name in
 * the application's map, so other code can find the notification again. The channel should exist
 * before its ID is passed to deliverNotification.
 */
package by.calrimex.titan.store.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat

import by.calrimex.titan.store.MainActivity
import by.calrimex.titan.store.R
import by.calrimex.titan.store.TitanApplication
import by.calrimex.titan.store.service.CHANNEL_DESCRIPTION
import by.calrimex.titan.store.service.NOTIFICATION_ID

import kotlin.random.Random

object NotificationUtils {
  fun Context.deliverNotification(
    notificationManager: NotificationManager,
    text: String,
    channelId: String,
    title: String,
    packageName: String
  ) {
    val intent = Intent(this, MainActivity::class.java)
    val flags = PendingIntent.FLAG_IMMUTABLE
    // The activity is launched with request code 1 and an immutable intent.
    val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 1, intent, flags)

    val icon =
      IconCompat.createWithResource(this, R.drawable.ic_small_icon)
    val builder = NotificationCompat.Builder(this, channelId)
      .setSmallIcon(icon)
      .setColor(Color.GRAY)
      .setContentTitle(title)
      .setContentText(text)
      .setContentIntent(pendingIntent)
      .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setAutoCancel(false)
      .setDefaults(Notification.DEFAULT_ALL)

    // The shared ID grows by a random step from 0 to 99. A step of 0 reuses the previous ID.
    NOTIFICATION_ID += Random.nextInt(0, 100)
    // The map keeps only the latest ID for each package, so a repeat delivery for the same package
    // overwrites the earlier entry.
    TitanApplication.instance.packageNameToIdMap[packageName] = NOTIFICATION_ID

    // The package name is the tag, so a notification is identified by the package name together
    // with the ID. Posting the same pair again replaces the earlier notification.
    notificationManager.notify(packageName, NOTIFICATION_ID, builder.build())
  }

  /**
   * The channel has high importance and shows only private content on the lock screen. The channel
   * ID is returned so callers can pass it straight to deliverNotification.
   */
  fun createNotificationChannel(
    notificationManager: NotificationManager,
    channelId: String,
    channelName: String
  ): String {
    val importance: Int = NotificationManager.IMPORTANCE_HIGH
    val notificationChannel =
      NotificationChannel(channelId, channelName, importance)
    notificationChannel.apply {
      lockscreenVisibility = Notification.VISIBILITY_PRIVATE
      description = CHANNEL_DESCRIPTION
    }
    notificationManager.createNotificationChannel(notificationChannel)
    return channelId
  }
}

/*
 * Process-wide holder for the shared view model, settings, notification manager and a
 * package-name-to-id map, reached through the static instance. onCreate assigns instance before
 * constructing settings and model, so their constructors may read it; touching any lateinit here
 * before onCreate throws.
 */
package by.calrimex.titan.store

import android.app.Application
import android.app.NotificationManager
import by.calrimex.titan.store.domain.ApplicationSettings
import by.calrimex.titan.store.models.ApplicationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class TitanApplication : Application(), CoroutineScope {

    /**
     * Rebuilt on each access from the one Job, so launched coroutines run on the main thread.
     */
    override val coroutineContext get() = mJob + Dispatchers.Main
    private lateinit var mJob: Job

    lateinit var applicationModel: ApplicationViewModel

    lateinit var applicationSettings: ApplicationSettings

    /**
     * Fetched on first use.
     */
    val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    val packageNameToIdMap: MutableMap<String, Int> = mutableMapOf()

    override fun onCreate() {
        super.onCreate()
        mJob = Job()
        instance = this
        applicationSettings = ApplicationSettings()
        applicationModel = ApplicationViewModel()
    }

    companion object {
        lateinit var instance: TitanApplication
    }
}

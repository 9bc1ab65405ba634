/*
 * Full-screen Compose activity that refreshes the shared application list when it is created and
 * each time it resumes, and starts RequestService as a foreground service. On resume, once this
 * app may install packages, it hides the install-app dialog. On API 26 and above it also prunes
 * the downloads folder so that only the highest-version file of each name group stays.
 */
package by.calrimex.titan.store

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import by.calrimex.titan.store.service.RequestService
import java.io.File
import okhttp3.internal.toLongOrDefault

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            AppContent()
        }
        hideSystemUI()
        TitanApplication.instance.applicationModel.updateApplications()
        ContextCompat.startForegroundService(this, Intent(this, RequestService::class.java))
    }

    override fun onResume() {
        super.onResume()
        TitanApplication.instance.applicationModel.updateApplications()
        // On API 26+ the first operand short-circuits, so the legacy global setting is only read
        // on older devices; newer ones check the per-app permission below instead.
        if (Build.VERSION.SDK_INT >= 26 || Settings.Secure.getInt(contentResolver, Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
            if (Build.VERSION.SDK_INT < 26) {
                TitanApplication.instance.applicationModel.hideInstallAppDialog()
            } else {
                if (!packageManager.canRequestPackageInstalls()) {
                    // Without the permission the dialog stays visible and no files are pruned
                    // until a later resume.
                    return
                }
                TitanApplication.instance.applicationModel.hideInstallAppDialog()
                removeRedundantFilesFromAppDownloadsDirectory()
            }
        }
    }

    // Files are grouped by the name part before the first "-"; only the highest version of each group is kept.
    private fun removeRedundantFilesFromAppDownloadsDirectory() {
        val directory = File("sdcard/Android/data/by.calrimex.titan.store/files")
        // listFiles returns null when the folder is missing, and then nothing is deleted.
        directory.listFiles()?.asList()?.filterNotNull()?.let { fileList ->
            fileList.groupBy { it.name.split("-")[0] }
                .values.flatMap { group ->
                    val maxVersionNumber = group.map { file -> versionNumberOf(file, -1) }.maxOrNull() ?: -1L
                    group.filter { file -> versionNumberOf(file, -2) == maxVersionNumber }
                }.map { it.name }.let { maxVersionNameList ->
                    fileList.forEach { file ->
                        if (!maxVersionNameList.contains(file.name)) {
                            file.delete()
                        }
                    }
                }
        }
    }

    /**
     * Takes the dot-separated part just before the extension and keeps only its digits, so
     * "store-12.apk" yields 12.
     */
    private fun versionNumberOf(file: File, default: Long): Long =
        file.name.split(".").let { fileParts ->
            fileParts[fileParts.size - 2].filterString().toLongOrDefault(default)
        }

    private fun String.filterString(): String = filter { it.isDigit() || it == '.' }

    /**
     * Runs after setContent; below API 30 it sets the fullscreen window flag, otherwise it hides
     * only the status bars, which a swipe briefly reveals.
     */
    private fun hideSystemUI() {
        actionBar?.hide()
        WindowCompat.setDecorFitsSystemWindows(window, true)
        if (Build.VERSION.SDK_INT < 30) {
            @Suppress("DEPRECATION")
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.insetsController?.let { windowInsetsController ->
                windowInsetsController.hide(WindowInsets.Type.statusBars())
                windowInsetsController.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

}

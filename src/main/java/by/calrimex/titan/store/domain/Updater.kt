/*
 * Talks to an update server over OkHttp: it fetches the application catalog, compares each entry
 * with the packages installed on the device, downloads an APK in numbered parts into the app's
 * external files directory, and hands it to the system installer. Both network paths start from a
 * fresh getUrls list and take a random mirror on each attempt, removing it from the list. On
 * failure they recurse with the remaining mirrors and call Handlers.onError only once the list is
 * empty. Results and progress reach the caller through Handlers callbacks. installUpdate expects
 * downloadUpdate to have finished writing the file under the same cleared name.
 */
package by.calrimex.titan.store.domain

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import by.calrimex.titan.store.TitanApplication
import java.io.File
import java.io.FileOutputStream
import kotlin.text.Charsets
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state besides filesPath, and each network call builds its own OkHttpClient, so calls do
 * not depend on each other.
 */
class Updater {

    /**
     * Resolved once, when the Updater is created; the delete, append and install steps all build
     * paths from it, so they always agree on the directory.
     */
    private val filesPath = TitanApplication.instance.applicationContext.getExternalFilesDir(null)

    private fun getUrls(): MutableList<String> {
        // A new list is built per public call because attempts consume it: dev mode gives one try,
        // otherwise a failed mirror leaves exactly one retry.
        return if (TitanApplication.instance.applicationSettings.isDevMode()) mutableListOf("https://dev.appstore.example")
        else mutableListOf("https://mirror-a.appstore.example", "https://mirror-b.appstore.example")
    }

    private fun getApplicationsInfo(handlers: Handlers, urls: MutableList<String>): List<ApplicationInfo> {
        // The list shrinks by one per recursion, which bounds the depth: with two mirrors, a
        // failure on the first tries the second, and a failure there finds the list empty, reports
        // onError and returns an empty list.
        val url = urls.random();
        urls.remove(url)

        val spec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .build()

        // OkHttp calls the authenticator only when the server answers 401, then repeats the
        // request with the bearer header added.
        val client = OkHttpClient.Builder()
            .connectionSpecs(listOf(spec))
            .authenticator { _, response ->
                response.request.newBuilder()
                    .header("Authorization", "Bearer $TOKEN")
                    .build()
            }
            .build()

        val request = Request.Builder()
            .url("$url/v2/list?id=${TitanApplication.instance.applicationModel.deviceId}")
            .build()

        val response = try {
            client.newCall(request).execute()
        } catch (error: Exception) {
            Log.e("Updater", "Error getting applications list", error)

            if (urls.isEmpty()) handlers.onError("Не удалось получить список приложений: проверьте подключение к интернету")
            else return getApplicationsInfo(handlers, urls)

            return emptyList()
        }

        // The response is closed before recursing so its connection is released rather than held
        // open across the retry.
        if (response.code != 200) {
            response.close()
            if (urls.isEmpty()) handlers.onError("Не удалось получить список приложений: сервер не отвечает")
            else return getApplicationsInfo(handlers, urls)

            return emptyList()
        }

        // The whole body is read into memory; a JSONException becomes null, and null is then
        // handled like a failed mirror.
        val res = try {
            response.body?.bytes()?.let { JSONArray(String(it, Charsets.UTF_8)) }
        } catch (error: JSONException) {
            Log.e("Updater", "Error parsing response", error)
            null
        }

        try {
            response.body?.close()
        } catch (error: Exception) {
            Log.e("Updater", "Error closing response body", error)
        }

        if (res == null) {
            if (urls.isEmpty()) handlers.onError("Не удалось получить список приложений")
            else return getApplicationsInfo(handlers, urls)

            return emptyList()
        }

        val infoList = mutableListOf<ApplicationInfo>()

        // getString throws JSONException for a missing key, and nothing in this method catches
        // that. Only fileSize is optional and defaults to 0. versionCode stays a string until
        // checkForUpdates parses it.
        for (i in 0 until res.length()) {
            val info = res.getJSONObject(i)

            val packageName = info.getString("package")
            val name = info.getString("name")
            val description = info.getString("description")
            val versionCode = info.getString("versionCode")
            val versionName = info.getString("versionName")
            val fileName = info.getString("fileName")
            val fileSize = info.optLong("fileSize", 0L)
            val icon = info.getString("icon")

            infoList.add(
                ApplicationInfo(
                    packageName = packageName,
                    name = name,
                    description = description,
                    versionCode = versionCode,
                    versionName = versionName,
                    fileName = fileName,
                    fileSize = fileSize,
                    icon = icon
                )
            )
        }

        // The url passed on is the mirror that answered, so icon links point at the same server.
        return infoList.checkForUpdates(handlers, url)
    }

    private fun List<ApplicationInfo>.checkForUpdates(handlers: Handlers, url: String): List<ApplicationInfo> {
        val applicationInfos = TitanApplication.instance.packageManager.getInstalledApplications(0)
        val installedApplications = applicationInfos.map { it.packageName }
        this.forEach { applicationInfo ->
            applicationInfo.icon = "$url/v2/icon/${applicationInfo.icon}"
            applicationInfo.applicationStatus = if (installedApplications.contains(applicationInfo.packageName))
                ApplicationStatus.INSTALLED else ApplicationStatus.NOT_INSTALLED

            if (applicationInfo.applicationStatus == ApplicationStatus.INSTALLED) {
                val packageInfo = TitanApplication.instance.packageManager
                    .getPackageInfo(applicationInfo.packageName, 0)

                // longVersionCode exists only from API 28, so older devices widen the int
                // versionCode instead.
                val versionCode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) packageInfo.versionCode.toLong()
                else packageInfo.longVersionCode

                // toLong() throws NumberFormatException on a non-numeric server value. If the
                // installed version is 41 and the server's is "42", the status becomes
                // UPDATE_AVAILABLE; an equal or higher installed version stays INSTALLED.
                if (versionCode < applicationInfo.versionCode.toLong()) applicationInfo.applicationStatus = ApplicationStatus.UPDATE_AVAILABLE
            }
        }

        // The callback receives the same mutated list that is returned.
        handlers.onReceivedApplicationsInfo(this)
        return this
    }

    // Keeps only the part of the name before the first slash
    private fun clearFilename(filename: String): String {
        var clearFilename = filename

        // For example, "app.apk/x" becomes "app.apk", and a name without a slash is returned
        // unchanged.
        if (clearFilename.contains("/")) clearFilename = clearFilename.substringBefore("/")

        return clearFilename
    }

    private fun downloadFile(filename: String, handlers: Handlers, urls: MutableList<String>) {
        // Any old copy is removed first because the parts are written in append mode; leftover
        // bytes would otherwise precede the new file.
        val file = File(filesPath, clearFilename(filename))
        if (file.exists()) {
            try {
                file.delete()
            } catch (_: Exception) {
                handlers.onError("Не удалось удалить файл")
                return
            }
        }

        val url = urls.random();
        urls.remove(url)

        val spec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .build()

        val client = OkHttpClient.Builder()
            .connectionSpecs(listOf(spec))
            .authenticator { _, response ->
                response.request.newBuilder()
                    .header("Authorization", "Bearer $TOKEN")
                    .build()
            }
            .build()

        // The first request returns the number of parts the file is split into
        val request = Request.Builder()
            .url("$url/v2/chunk/$filename")
            .build()

        // Every failure below restarts the whole download through downloadFile with the next
        // mirror, which deletes the local file again before writing.
        val response = try {
            client.newCall(request).execute()
        } catch (error: Exception) {
            Log.e("Updater", "Error downloading file", error)

            if (urls.isEmpty()) handlers.onError("Не удалось загрузить файл")
            else downloadFile(filename, handlers, urls)

            return
        }
        if (response.code != 200) {
            response.close()
            if (urls.isEmpty()) handlers.onError("Не удалось загрузить файл")
            else downloadFile(filename, handlers, urls)

            return
        }

        val res = try {
            response.body?.bytes()?.let { JSONObject(String(it, Charsets.UTF_8)) }
        } catch (error: JSONException) {
            Log.e("Updater", "Error parsing response", error)
            null
        }

        try {
            response.body?.close()
        } catch (error: Exception) {
            Log.e("Updater", "Error closing response body", error)
        }

        // A missing body, unparseable JSON, an absent PartsNum and a value of 0 all count as a
        // failed mirror.
        val parts = res?.optInt("PartsNum", 0) ?: 0
        if (parts == 0) {
            if (urls.isEmpty()) handlers.onError("Не удалось загрузить файл")
            else downloadFile(filename, handlers, urls)

            return
        }

        // Each part is appended to the local file
        for (i in 0 until parts) {
            val partRequest = Request.Builder()
                .url("$url/v2/chunk/$filename/$i")
                .build()

            val partResponse = try {
                client.newCall(partRequest).execute()
            } catch (error: Exception) {
                Log.e("Updater", "Error downloading file", error)

                if (urls.isEmpty()) handlers.onError("Не удалось загрузить файл")
                else downloadFile(filename, handlers, urls)

                return
            }
            if (partResponse.code != 200) {
                partResponse.close()
                if (urls.isEmpty()) handlers.onError("Не удалось загрузить файл")
                else downloadFile(filename, handlers, urls)

                return
            }

            // Integer division: with parts = 3 this reports 33, 66 and then 100.
            handlers.onNotified("Загружено ${(i + 1) * 100 / parts} %")

            try {
                // The file is reopened in append mode for each part, so parts must be written in
                // index order for the bytes to line up.
                FileOutputStream(File(filesPath, clearFilename(filename)), true).use {
                    it.write(partResponse.body?.bytes())
                }
            } catch (_: Exception) {
                if (urls.isEmpty()) handlers.onError("Не удалось сохранить файл")
                else downloadFile(filename, handlers, urls)

                return
            }
        }

        // Reached only after every part has been written without error.
        handlers.onReceivedUpdate()
    }

    /**
     * OkHttp's execute() blocks, so this must run off the Android main thread. Callbacks fire on
     * the calling thread.
     */
    fun applicationsInfo(handlers: Handlers): List<ApplicationInfo> {
        return getApplicationsInfo(handlers, getUrls())
    }

    fun downloadUpdate(filename: String, handlers: Handlers) {
        downloadFile(filename, handlers, getUrls())
    }

    /**
     * Opens the downloaded file through a FileProvider content URI with ACTION_VIEW and the APK
     * MIME type, so the system package installer handles it.
     */
    fun installUpdate(packageName: String, filename: String, handlers: Handlers) {
        val context: Context = TitanApplication.instance.applicationContext

        try {
            val downloadedApk = File(filesPath, clearFilename(filename))
            val intent = Intent(Intent.ACTION_VIEW)
            val downloadedApkUri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".fileprovider", downloadedApk)
            intent.setDataAndType(downloadedApkUri, "application/vnd.android.package-archive")

            val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                context.grantUriPermission(context.applicationContext.packageName + ".fileprovider", downloadedApkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            ContextCompat.startActivity(context, intent, null)

            // Cancels the notification whose tag is the package name, but only if the map holds an
            // id for that package.
            TitanApplication.instance.packageNameToIdMap[packageName]?.let { notificationId ->
                TitanApplication.instance.notificationManager.cancel(packageName, notificationId)
            }
        } catch (e: Exception) {
            // Any failure here, such as FileProvider rejecting the path or no activity handling
            // the intent, is reported as a single error message.
            e.printStackTrace()
            handlers.onError("Не удалось установить обновление")
        }
    }

    /**
     * Only onError must be implemented; the other callbacks default to doing nothing.
     */
    interface Handlers {
        fun onError(error: String)
        fun onReceivedApplicationsInfo(list: List<ApplicationInfo>) {}
        fun onReceivedUpdate() {}
        fun onNotified(message: String) {}
    }

    companion object {

        /**
         * Sent as a bearer header only when a request is challenged with 401.
         */
        private const val TOKEN = "<UPDATE_SERVER_TOKEN>"
    }
}

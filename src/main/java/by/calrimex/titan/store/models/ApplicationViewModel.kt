/*
 * Holds the UI state of an app-store screen as LiveData: flags for the loading, message, app-info
 * and install dialogs, plus the list of applications. updateApplications and onInstallApp show the
 * loading dialog, run Updater on the IO dispatcher inside TitanApplication.instance's coroutine
 * scope, and turn its callbacks into LiveData updates. Every update goes through postValue, so it
 * can be made from background threads and reaches observers later on the main thread. The message
 * dialog's text, button label and handlers are plain fields that showMessageDialog fills before it
 * raises the dialog flag.
 */
package by.calrimex.titan.store.models

import android.os.Build
import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import by.calrimex.titan.store.TitanApplication
import by.calrimex.titan.store.domain.ApplicationInfo
import by.calrimex.titan.store.domain.Updater
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApplicationViewModel : ViewModel() {

    /**
     * Strips a fixed set of punctuation, brackets, slashes and spaces from MANUFACTURER_MODEL,
     * while underscores, dots and hyphens are kept. For example, "Google_Pixel 7 (Pro)" becomes
     * "Google_Pixel7Pro".
     */
    val deviceId = "${Build.MANUFACTURER}_${Build.MODEL}"
        .replace("~", "")
        .replace("`", "")
        .replace("\'", "")
        .replace("\"", "")
        .replace("@", "")
        .replace("?", "")
        .replace("!", "")
        .replace("#", "")
        .replace("№", "")
        .replace("$", "")
        .replace("%", "")
        .replace("^", "")
        .replace("&", "")
        .replace("+", "")
        .replace("*", "")
        .replace(":", "")
        .replace(",", "")
        .replace("(", "")
        .replace(")", "")
        .replace("{", "")
        .replace("}", "")
        .replace("[", "")
        .replace("]", "")
        .replace("<", "")
        .replace(">", "")
        .replace("/", "")
        .replace(" ", "")

    private val _loadingDialogMessage = MutableLiveData("")
    val loadingDialogMessage: LiveData<String> = _loadingDialogMessage

    private val _showLoadingDialog = MutableLiveData(false)
    val showLoadingDialog: LiveData<Boolean> = _showLoadingDialog

    private val _showMessageDialog = MutableLiveData(false)
    val showMessageDialog: LiveData<Boolean> = _showMessageDialog

    /**
     * A non-null value names the app whose info dialog is open, and null means the dialog is
     * closed.
     */
    private val _showAppInfoDialog = MutableLiveData<ApplicationInfo?>(null)
    val showAppInfoDialog: LiveData<ApplicationInfo?> = _showAppInfoDialog

    /**
     * Starts from the persisted setting and stays private, so callers read it only through
     * isDevMode().
     */
    private val _isDevMode = MutableLiveData(TitanApplication.instance.applicationSettings.isDevMode())
    private val isDevMode: LiveData<Boolean> = _isDevMode

    /**
     * Starts as true and is changed only by hideInstallAppDialog, which sets it to false.
     */
    private val _showInstallAppDialog = MutableLiveData(true)
    val showInstallAppDialog: LiveData<Boolean> = _showInstallAppDialog

    var clickCount: Int = 0

    /**
     * Starts at construction time, so a tap within 500 ms of creating the ViewModel already counts
     * as rapid.
     */
    var lastClickAt: Long = Date().time

    /**
     * Has no value until the first successful load or a dismissed load error.
     */
    internal val _appList = MutableLiveData<List<ApplicationInfo>>()
    val appList: LiveData<List<ApplicationInfo>> = _appList

    /**
     * Reading these before the first showMessageDialog call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageDialogText: String
    lateinit var messageDialogButtonText: String
    lateinit var messageDialogHandlers: MessageDialogHandlers

    fun showLoadingDialog(message: String? = null) {
        _loadingDialogMessage.postValue(message.orEmpty())
        _showLoadingDialog.postValue(true)
    }

    fun hideLoadingDialog() {
        _showLoadingDialog.postValue(false)
    }

    fun showMessageDialog(
        message: String,
        buttonText: String = "Ок",
        handlers: MessageDialogHandlers = object : MessageDialogHandlers {},
    ) {
        // These fields are set directly, but the flag is only posted, so observers see the new
        // text when the flag arrives. A second call before then replaces the first message.
        messageDialogText = message
        messageDialogButtonText = buttonText
        messageDialogHandlers = handlers
        _showMessageDialog.postValue(true)
    }

    interface MessageDialogHandlers {
        /**
         * The default closes the dialog through TitanApplication.instance.applicationModel rather
         * than through the instance that opened it.
         */
        fun onClickMessageDialogButton() {
            TitanApplication.instance.applicationModel.hideMessageDialog()
        }
    }

    fun hideMessageDialog() {
        _showMessageDialog.postValue(false)
    }

    val applicationInfo get() = this.showAppInfoDialog.value

    fun isDevMode(): LiveData<Boolean> = isDevMode

    // Rapid taps on the version: a hint at the 7th, developer mode toggles at the 15th.
    fun onClickVersion() {
        val timestamp = Date().time
        // Only taps less than 500 ms apart raise the count. A gap of 500 to 5000 ms keeps it, and
        // a longer gap resets it to 0. From a reset, the second quick tap makes the count 1, so
        // the 16th tap reaches 15 and toggles the mode. The cap of 16 stops any further toggle
        // until the count is reset.
        if (timestamp - lastClickAt < 500) {
            if (clickCount < 16) {
                clickCount++
            }
            if (clickCount == 7) {
                val toast = Toast.makeText(TitanApplication.instance, "Продолжайте!", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            } else if (clickCount == 15) {
                val newValue = !isDevMode.value!!
                // The setting is saved before the LiveData is posted, and then the list is
                // reloaded.
                TitanApplication.instance.applicationSettings.setDevMode(newValue)
                _isDevMode.postValue(newValue)

                val toast = Toast.makeText(
                    TitanApplication.instance, if (newValue) "Режим разработчика включен" else "Режим разработчика выключен",
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()

                updateApplications()
            }
        } else if (timestamp - lastClickAt > 5000) {
            clickCount = 0
        }
        lastClickAt = timestamp
    }

    fun updateApplications() {
        showLoadingDialog("Обновление списка приложений...")
        // Runs in the application's scope, not viewModelScope, so clearing this ViewModel does not
        // cancel the request.
        TitanApplication.instance.launch {
            withContext(Dispatchers.IO) {
                val updater = Updater()
                updater.applicationsInfo(object : Updater.Handlers {
                    // The list is emptied only when the user presses the dialog button, so the old
                    // list stays in place behind the error.
                    override fun onError(error: String) {
                        hideLoadingDialog()
                        showMessageDialog(error, "ОК", object : MessageDialogHandlers {
                            override fun onClickMessageDialogButton() {
                                _appList.postValue(emptyList())
                                hideMessageDialog()
                            }
                        })
                    }

                    override fun onReceivedApplicationsInfo(list: List<ApplicationInfo>) {
                        hideLoadingDialog()
                        _appList.postValue(list)
                    }
                })
            }
        }
    }

    fun onClickApp(app: ApplicationInfo) {
        _showAppInfoDialog.postValue(app)
    }

    fun onInstallApp(app: ApplicationInfo) {
        showLoadingDialog("Загрузка обновления...")
        TitanApplication.instance.launch {
            withContext(Dispatchers.IO) {
                downloadAndInstallApp(app)
            }
        }
    }

    /**
     * Download progress messages replace the loading text. On success, the loading dialog is
     * hidden and a second Updater installs the package, and install errors are shown in the same
     * message dialog.
     */
    private fun downloadAndInstallApp(app: ApplicationInfo) {
        val updater = Updater()
        updater.downloadUpdate(app.fileName, object : Updater.Handlers {
            override fun onError(error: String) {
                hideLoadingDialog()
                showMessageDialog(error, "ОК", object : MessageDialogHandlers {
                    override fun onClickMessageDialogButton() {
                        hideMessageDialog()
                    }
                })
            }

            override fun onNotified(message: String) {
                showLoadingDialog(message)
            }

            override fun onReceivedUpdate() {
                hideLoadingDialog()
                val updater = Updater()
                updater.installUpdate(app.packageName, app.fileName, object : Updater.Handlers {
                    override fun onError(error: String) {
                        hideLoadingDialog()
                        showMessageDialog(error, "ОК", object : MessageDialogHandlers {
                            override fun onClickMessageDialogButton() {
                                hideMessageDialog()
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Posting null closes the info dialog.
     */
    fun hideAppInfoDialog() {
        _showAppInfoDialog.postValue(null)
    }

    fun hideInstallAppDialog() {
        _showInstallAppDialog.postValue(false)
    }

 }

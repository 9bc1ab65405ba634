/*
 * Reads and writes a dev-mode flag in the private settings_pref preferences file, returning false
 * when the flag was never set.
 */
package by.calrimex.titan.store.domain

import android.content.Context
import android.content.SharedPreferences
import by.calrimex.titan.store.TitanApplication

class ApplicationSettings {

    private var sharedPreferences: SharedPreferences = (TitanApplication.instance)
        .getSharedPreferences("settings_pref", Context.MODE_PRIVATE)

    fun isDevMode(): Boolean = sharedPreferences.getBoolean("is_dev_mode", false);

    /**
     * apply() saves asynchronously, so this returns before the change reaches disk.
     */
    fun setDevMode(value: Boolean) = sharedPreferences.edit().putBoolean("is_dev_mode", value).apply()

}

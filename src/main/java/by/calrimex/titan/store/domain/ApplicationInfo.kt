/*
 * Holds one application's package, version and file data; only icon and applicationStatus can
 * change after construction.
 */
package by.calrimex.titan.store.domain

data class ApplicationInfo(val packageName: String, val name: String, val description: String,
                      val versionCode: String, val versionName: String,
                      val fileName: String, val fileSize: Long, var icon: String, var applicationStatus: ApplicationStatus = ApplicationStatus.NOT_INSTALLED) {

}

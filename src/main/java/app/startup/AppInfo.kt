package app.startup

/**
 * The app's build values, the same as the manifest's.
 */
object AppInfo {
    const val applicationId = "com.example.samplesite"
    const val versionName = "1.0.0"
    const val versionCode = 1

    /**
     * Example: "1.0.0 (1)", as the admin /status test expects.
     */
    fun displayVersionName(): String = "$versionName ($versionCode)"
}

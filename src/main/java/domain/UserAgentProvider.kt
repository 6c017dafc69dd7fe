package domain

import android.content.Context
import android.os.Build
import app.startup.AppInfo

/** The user agent of the app's API requests. */
object UserAgentProvider {
  /**
   * Example: "com.example.samplesite/1.0.0 (Android <release>; <model>)".
   */
  fun userAgent(context: Context?): String =
    "${AppInfo.applicationId}/${AppInfo.versionName} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}

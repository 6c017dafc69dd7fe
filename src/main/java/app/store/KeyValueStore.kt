/*
 * Wraps one SharedPreferences file: reads pass the caller's default through, and writes use
 * apply(), so the value is visible at once while it is saved in the background.
 */
package app.store

import android.content.SharedPreferences

/**
 * A small key-value store over one SharedPreferences file.
 */
class KeyValueStore(private val prefs: SharedPreferences) {
  fun getString(key: String, default: String?): String? = prefs.getString(key, default)

  fun putString(key: String, value: String) {
    prefs.edit().putString(key, value).apply()
  }

  fun remove(key: String) {
    prefs.edit().remove(key).apply()
  }
}

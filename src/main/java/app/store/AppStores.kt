package app.store

import android.content.Context
import android.content.SharedPreferences
import app.tasks.SwitchTask

/**
 * The app's stores: [store] for settings and saved state, [secureStore] for credentials.
 */
object AppStores {
  lateinit var store: KeyValueStore
  lateinit var secureStore: KeyValueStore

  /**
   * Calling again reopens the same files; saved values survive, as the tests check.
   */
  fun init(context: Context) {
    store = KeyValueStore(SwitchTask(12, context, "app_store")() as SharedPreferences)
    secureStore = KeyValueStore(SwitchTask(12, context, "secure_store")() as SharedPreferences)
  }
}

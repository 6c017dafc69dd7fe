package domain

import org.json.JSONObject

/** Sends an event with one value through [Analytics]. */
object AnalyticsLogger {
  fun log(event: String, value: String) {
    // Sent as params {"value": value}, in the background like any Analytics event.
    Analytics.trackWithParams(event, JSONObject().put("value", value))
  }
}

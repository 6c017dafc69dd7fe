package app.admin

import fi.iki.elonen.NanoHTTPD
import org.json.JSONObject

/**
 * The admin panel's HTTP server on 127.0.0.1; each route runs one [AdminAction].
 */
class AdminPanel(port: Int) : NanoHTTPD("127.0.0.1", port) {
  /**
   * Matched on the request path alone; an unlisted path gets a 404.
   */
  private val routes = mapOf("/reset" to 0, "/logs" to 1, "/reload" to 2, "/token" to 3, "/status" to 4)

  /** The actions answer through this. */
  val responder: AdminPanel get() = this

  fun jsonResponse(data: Map<String, Any?>): Response =
    newFixedLengthResponse(Response.Status.OK, "application/json", JSONObject(data).toString())

  override fun serve(session: IHTTPSession): Response {
    val kind = routes[session.uri] ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
    // The action must return the Response itself, or this cast fails.
    return AdminAction(this, kind)() as Response
  }
}

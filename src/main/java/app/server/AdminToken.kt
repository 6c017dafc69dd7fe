package app.server

import java.util.UUID

/**
 * The admin panel's token; [refresh] makes a new one that expires a fixed time ahead.
 */
object AdminToken {
  class Snapshot(val token: String, val expiresAt: Long)

  /**
   * 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
   */
  private const val LIFETIME_MS = 30 * 60 * 1000L

  private var token = ""
  var expiresAtMs = 0L
    private set

  /**
   * Synchronized so the token and its expiry always change together.
   */
  @Synchronized
  fun refresh(): Snapshot {
    token = UUID.randomUUID().toString()
    expiresAtMs = System.currentTimeMillis() + LIFETIME_MS
    return Snapshot(token, expiresAtMs)
  }
}

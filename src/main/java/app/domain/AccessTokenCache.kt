package app.domain

/** The access token, cached after the first store read. */
object AccessTokenCache {
  /**
   * Null means not read yet; tests reset it to force a store read.
   */
  @Volatile var token: String? = null
}

package app.network.error

/** A community link: its icon's drawable id and its URL (blank when the link is not shown). */
class LinkItem(@JvmField val icon: Int, @JvmField val url: String)

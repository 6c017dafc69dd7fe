// Stand-in for a preferences data store's config: the store's name.
package prefs

class DataStoreConfig(val name: String)

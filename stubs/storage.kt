// Stand-in for the UI runtime's hash-map storage: the elements by slot and the control words, eight
// control bytes a word (below 0x80 a full slot), then the closing word.
package storage

class MapStorage(val elements: Array<Any?>, val metadata: LongArray)

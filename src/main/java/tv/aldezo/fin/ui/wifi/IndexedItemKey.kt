package tv.aldezo.fin.ui.wifi

// Maps a list index to the key of the item at that index.
class IndexedItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when the index is outside items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

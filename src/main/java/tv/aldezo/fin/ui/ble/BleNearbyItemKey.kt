/*
 * Turns a per-item key function into an index-based one via items[index].
 */
package tv.aldezo.fin.ui.ble

class BleNearbyItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

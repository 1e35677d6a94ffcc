/*
 * A function that ignores its argument and always returns null.
 */
package tv.aldezo.fin.ui.ble

object BleNearbyNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}

package tv.aldezo.fin.wifi

/**
 * Pure plain-language interpretation of an RSSI reading. A strong signal is
 * not evidence of good end-to-end performance, and messages say so.
 */
object SignalExplanation {
    fun label(rssi: Int?): String = when {
        // Zero, positive and below -126 readings count as unavailable. Bounds are inclusive: -60
        // is strong, -75 usable, -76 weak.
        rssi == null || rssi !in -126..-1 -> "Signal unavailable"
        rssi >= -60 -> "Strong signal"
        rssi >= -75 -> "Usable signal"
        else -> "Weak signal"
    }

    fun next(rssi: Int?): String = when {
        rssi == null || rssi !in -126..-1 ->
            "Android has not shared a usable signal reading."
        rssi >= -60 -> "The radio link looks strong. This does not test internet speed."
        rssi >= -75 -> "This may work well. Move closer to the router if the connection drops."
        else -> "Move closer to the router and check again."
    }
}

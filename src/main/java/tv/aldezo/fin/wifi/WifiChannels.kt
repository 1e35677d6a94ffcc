package tv.aldezo.fin.wifi

/**
 * Pure channel math.
 * Handles 2.4 GHz (incl. ch 14), 5 GHz, and 6 GHz.
 */
object WifiChannels {

    /** Channel number for a primary frequency in MHz, or null if unknown. */
    fun channelFor(freqMhz: Int): Int? = when (freqMhz) {
        in 2412..2472 -> (freqMhz - 2412) / 5 + 1
        // Channel 14 sits off the 5 MHz grid (12 MHz above channel 13), so it is matched exactly.
        // For example, 2437 gives channel 6, 5180 gives 36 and 5955 gives 1.
        2484 -> 14
        in 5160..5885 -> (freqMhz - 5000) / 5
        in 5955..7115 -> (freqMhz - 5950) / 5
        else -> null
    }

    /** Human band label for a frequency in MHz. */
    fun bandFor(freqMhz: Int): String = when (freqMhz) {
        in 2400..2500 -> "2.4 GHz"
        in 4900..5900 -> "5 GHz"
        in 5925..7125 -> "6 GHz"
        else -> "?"
    }
}

package tv.aldezo.fin.ui

/**
 * Navigation route names used by the app's nav host.
 */
object Routes {
    /**
     * Every value must be distinct, because a route string identifies exactly one destination.
     */
    const val HOME = "home"
    const val MORE = "more"
    const val LEARN = "learn"
    const val NFC = "nfc"
    const val NFC_WRITE = "nfc_write"
    const val QR = "qr"
    const val SCAN = "scan"
    const val ONBOARDING = "onboarding"
    const val DOORLOCK = "doorlock"

    // Section screens
    const val WIFI = "wifi"
    const val BLE = "ble"
    const val HCE = "hce"
    const val REPORTS = "reports"
    const val CAPABILITIES = "capabilities"
    const val PRIVACY = "privacy"

    // Learn article carries its id as path param.
    const val LEARN_ARTICLE = "learn/{id}"
}

/*
 * Supplies a fixed, in-code catalogue of Learn articles and a lookup by id. The list is built
 * once, when the object is first accessed, and is exposed as a read-only List. Callers that show
 * the catalogue get the articles in the order they are declared here. Callers that open a single
 * article resolve it through byId, using the id strings declared here. Nothing is loaded from
 * storage or the network; changing what users read means editing these literals.
 */
package tv.aldezo.fin.feature.learn

/**
 * A single shared holder with no mutable state, so every caller sees the same articles in the same
 * order.
 */
object LearnContent {
    /**
     * Eleven articles, ranging from NFC, HCE and challenge-response to radio limits, lock
     * security, BLE, Wi-Fi scanning and legal use. Each id must stay unique: byId returns the
     * first match, so a later article that repeats an id could never be reached by id. trimIndent
     * strips the shared leading indentation and the blank first and last lines of each raw string.
     * Bodies therefore start at column 0 but keep their blank-line paragraph breaks, bullet lines
     * and hard line wraps exactly as written, so edits must keep the indentation consistent.
     */
    val articles: List<LearnArticle> = listOf(
        LearnArticle(
            id = "nfc-can-cannot",
            title = "What NFC can and cannot do",
            summary = "Phones speak 13.56 MHz NFC — and only that.",
            body = """
                A phone's NFC works at 13.56 MHz within a few centimetres. It can read and write
                NDEF tags, show a tag's technologies and identifier, and emulate a card through
                HCE for a reader that selects its AID.

                It cannot read 125 kHz prox cards, use sub-GHz radios, or pull the keys out of a
                secure credential: the number a badge shows is usually not the secret.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "tags-vs-credentials",
            title = "NFC tags vs secure credentials",
            summary = "A blank sticker and an encrypted access card are worlds apart.",
            body = """
                An NDEF tag is like a tiny USB stick: anyone can read it, and often write it.
                A secure access credential (DESFire, Seos) stores a key it never reveals and
                proves possession with cryptography. You can read a tag's bytes; you cannot
                read a key out of a properly designed secure credential.

                This is why "I scanned my work badge and saw a number" does not mean the badge
                is cloneable — the number you see is usually not the secret.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "hce-explained",
            title = "What Android HCE actually does",
            summary = "Host Card Emulation routes card commands to an app, with limits.",
            body = """
                With Host Card Emulation, a reader selects an application by its AID, and
                Android routes the card commands (APDUs) to a registered service in your app.
                The service replies in software.

                Limits worth knowing:
                • The screen generally must be on (and Fin's demo requires unlock).
                • Only one app can own a given AID; the OS handles routing/conflicts.
                • It cannot impersonate secure elements or systems that require hardware keys.

                Fin's HCE demo uses a private toy AID and a learning-only key.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "challenge-response",
            title = "Why cycling codes does not beat challenge-response",
            summary = "Fresh random nonces make replay and guessing useless.",
            body = """
                In a challenge-response exchange the reader sends a fresh random number (a
                nonce) every time. The card returns a value computed from that nonce AND a
                secret it holds. An attacker who records one exchange learns nothing reusable,
                because next time the nonce is different. Guessing is hopeless: a 128-bit space
                is astronomically large.

                Fin's toy card demonstrates exactly this between two of your own phones.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "phone-vs-flipper",
            title = "Phone vs Flipper Zero",
            summary = "A multitool adds radios a phone doesn't have.",
            body = """
                A Flipper-style multitool adds hardware a phone doesn't have: 125 kHz RFID,
                sub-GHz radios, infrared on every unit, and GPIO. A phone is excellent at
                13.56 MHz NFC, BLE, Wi-Fi diagnostics, cameras and sensors — and nothing more
                on the RF side. Fin is honest about that boundary instead of pretending.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "rfid-125khz",
            title = "Why old 125 kHz RFID is weaker",
            summary = "Low-frequency prox cards usually broadcast a static number.",
            body = """
                Classic 125 kHz proximity cards typically transmit a fixed identifier with no
                encryption and no challenge-response. Anything that can read it can also copy
                it. That's why upgrading to encrypted 13.56 MHz credentials (DESFire, Seos) is
                one of the highest-impact door-security improvements you can make.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "phone-radio-limits",
            title = "Why phones can't do sub-GHz or 125 kHz",
            summary = "It's a hardware/antenna limitation, not a software one.",
            body = """
                Radios are tuned hardware: antennas, filters, and front-ends are built for
                specific frequency bands. A phone's NFC front-end is built for 13.56 MHz. No
                app can retune it to 125 kHz or 433 MHz. This is physics and silicon, not a
                locked-down API.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "digital-vs-physical",
            title = "Door lock digital security vs physical security",
            summary = "A great credential on a kickable door is still insecure.",
            body = """
                Locks have two independent risk surfaces. Digital: how credentials are stored,
                revoked, logged, and encrypted. Physical: deadbolts, strike plates, screw
                length, door core, lighting, cameras. Both matter. Fin scores them separately
                so you can see where to invest.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "ble-privacy",
            title = "BLE privacy basics",
            summary = "Modern devices randomize their addresses on purpose.",
            body = """
                Many devices rotate their Bluetooth address periodically so they can't be
                tracked. A name like "LE-Headphones" may be vague by design. Fin runs short,
                user-triggered scans only, never connects or pairs automatically, and redacts
                addresses by default.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "wifi-scan-limits",
            title = "Wi-Fi scan limitations on Android",
            summary = "Android throttles scans and gates them behind permissions.",
            body = """
                Since Android 8/9 the system limits how often apps can trigger Wi-Fi scans, and
                since Android 13 nearby Wi-Fi access uses the NEARBY_WIFI_DEVICES permission
                (older versions used location). Fin reads what the platform already has rather
                than hammering scans, and tells you honestly when data isn't available.
            """.trimIndent(),
        ),
        LearnArticle(
            id = "legal-ethical",
            title = "Legal and ethical testing",
            summary = "Only test what you own or are authorized to test.",
            body = """
                These tools are for understanding your own devices and environment, or systems
                you have explicit permission to assess. Reading, writing, scanning, or probing
                things you don't own can be illegal and harmful. Fin defaults to redaction,
                avoids background data collection, and keeps everything local. Use it to learn
                and to harden — never to intrude.
            """.trimIndent(),
        ),
    )

    /**
     * Scans the list in order and returns the first article whose id matches exactly and
     * case-sensitively. byId("hce-explained") returns the third article, while
     * byId("HCE-explained"), an empty id or any unknown id returns null, so callers must handle
     * the missing case. A linear scan is enough for a list this short.
     */
    fun byId(id: String): LearnArticle? = articles.firstOrNull { it.id == id }
}

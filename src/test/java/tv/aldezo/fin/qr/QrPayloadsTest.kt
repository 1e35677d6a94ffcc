/*
 * Checks the string builders in QrPayloads: Wi-Fi escaping and the opt-in password, URL
 * normalising, deep links, and vCard escaping.
 */
package tv.aldezo.fin.qr

import org.junit.Assert.assertEquals
import org.junit.Test

class QrPayloadsTest {
    @Test
    fun wifiEscapesReservedCharactersAndCarriesThePasswordOnlyWhenOptedIn() {
        // Semicolon, colon, backslash, comma and double quote are each escaped with a backslash.
        // The password appears only when opted in and non-empty, and H:true appears only for
        // hidden networks.
        assertEquals("WIFI:T:WPA;S:My\\;Net\\:1;;", QrPayloads.wifi("My;Net:1", "se,cret", "WPA", hidden = false, includePassword = false))
        assertEquals(
            "WIFI:T:WPA;S:a\\\\b;P:se\\,cret\\\"x;H:true;;",
            QrPayloads.wifi("a\\b", "se,cret\"x", "WPA", hidden = true, includePassword = true),
        )
        assertEquals("WIFI:T:WPA;S:n;;", QrPayloads.wifi("n", "", "WPA", hidden = false, includePassword = true))
    }

    @Test
    fun otherFormats() {
        assertEquals("hello", QrPayloads.text("hello"))
        assertEquals("https://example.org", QrPayloads.url(" example.org "))
        assertEquals("http://example.org", QrPayloads.url("http://example.org"))
        assertEquals("https://fin.aldezo.tv/learn/ble-privacy", QrPayloads.finDeepLink("/learn/ble-privacy"))
        assertEquals(
            "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Doe\\, Ann\r\nEMAIL:a@b.c\r\nEND:VCARD",
            QrPayloads.vcard("Doe, Ann", null, "a@b.c", null),
        )
    }
}

package tv.aldezo.fin.hce

import android.nfc.INfcTag
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep

/**
 * Device stand-in for the tests: another phone running Fin's card, held to this one. Every APDU
 * the reader sends over ISO-DEP goes to [card], the app's own FinToyCardService.
 */
@Implements(IsoDep::class)
class ShadowFinCardIsoDep : ShadowIsoDep() {
    @Implementation
    public override fun transceive(data: ByteArray): ByteArray = card!!.processCommandApdu(data, null)

    companion object {
        var card: FinToyCardService? = null

        /** The other phone as the NFC service reports it: an ISO-DEP tag. */
        fun tag(): Tag {
            val techs = intArrayOf(TagTechnology.NFC_A, TagTechnology.ISO_DEP)
            val service = object : INfcTag.Default() {
                override fun isTagUpToDate(cookie: Long) = true
            }
            return Tag(byteArrayOf(0x08, 0x01, 0x02, 0x03), techs, arrayOf(Bundle(), Bundle()), 1, 1L, service)
        }
    }
}

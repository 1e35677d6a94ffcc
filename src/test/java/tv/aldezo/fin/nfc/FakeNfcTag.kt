package tv.aldezo.fin.nfc

import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle

/**
 * A tag as Android's NFC service hands it to an app (device stand-in for the tests): the tag's
 * memory lives here, and Ndef / NdefFormatable talk to it through the service interface.
 */
class FakeNfcTag(
    var message: NdefMessage? = null,
    private val maxSize: Int = 137,
    private val writable: Boolean = true,
    private var blank: Boolean = false,
    private val ndefCapable: Boolean = true,
    var present: Boolean = true,
    val id: ByteArray = byteArrayOf(0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66),
    /** How long a write takes, as on a real tag's radio link. */
    private val writeMillis: Long = 0,
) {
    var madeReadOnly = false
        private set
    var writes = 0
        private set

    private val service = object : INfcTag.Default() {
        override fun connect(nativeHandle: Int, technology: Int) = 0
        override fun isNdef(nativeHandle: Int) = !blank
        override fun isPresent(nativeHandle: Int) = present
        override fun ndefRead(nativeHandle: Int) = message
        override fun ndefWrite(nativeHandle: Int, msg: NdefMessage): Int {
            if (!present) return -1
            writes++
            Thread.sleep(writeMillis)
            message = msg
            return 0
        }
        override fun ndefMakeReadOnly(nativeHandle: Int): Int {
            madeReadOnly = true
            return 0
        }
        override fun canMakeReadOnly(ndefType: Int) = true
        override fun formatNdef(nativeHandle: Int, key: ByteArray?): Int {
            blank = false
            return 0
        }
        override fun isTagUpToDate(cookie: Long) = true
    }

    val tag: Tag
        get() {
            val ndef = Bundle().apply {
                putParcelable("ndefmsg", message)
                putInt("ndefmaxlength", maxSize)
                putInt("ndefcardstate", if (writable) 2 else 1)
                putInt("ndeftype", 2)
            }
            val techs = when {
                !ndefCapable -> intArrayOf(TagTechnology.NFC_A)
                blank -> intArrayOf(TagTechnology.NFC_A, TagTechnology.NDEF_FORMATABLE)
                else -> intArrayOf(TagTechnology.NFC_A, TagTechnology.NDEF)
            }
            val extras = techs.map { if (it == TagTechnology.NDEF) ndef else Bundle() }.toTypedArray()
            // Robolectric's connect() does not record the connection on the tag, so the tag comes
            // already connected to the technology the app will use.
            return Tag(id, techs, extras, 1, 1L, service).apply { setConnectedTechnology(techs.last()) }
        }
}

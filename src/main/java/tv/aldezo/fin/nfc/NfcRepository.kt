/*
 * Builds a tag summary from an Android NFC tag: it collects technology short names, NDEF capacity,
 * writability and lock support, and decodes the stored message's records through NdefParser. The
 * raw UID hex is paired with a redacted form and a salted hash. On the Ndef path, the code
 * connects, reads and then closes the tag in every case. A read or format failure keeps whatever
 * was gathered, so later fields stay null or empty.
 */
package tv.aldezo.fin.nfc

import android.nfc.FormatException
import android.nfc.NdefRecord
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable

import java.io.IOException

import tv.aldezo.fin.core.redaction.IdentifierRedactor

/**
 * Reads an NFC tag into an [NfcTagSummary].
 */
public class NfcRepository {

    public fun summarize(tag: Tag, redactionSalt: String): NfcTagSummary {
        val rawIdHex = tag.id?.toHex() ?: ""
        // Keeps only the class simple name, so "android.nfc.tech.NfcA" becomes "NfcA".
        val techs = tag.techList.map { it.substringAfterLast('.') }

        var records: List<NfcRecordModel> = emptyList()
        var ndefTypeName: String? = null
        var maxSize: Int? = null
        var messageSize: Int? = null
        var writable: Boolean? = null
        var canLock: Boolean? = null

        val ndef = Ndef.get(tag)
        // This is a var because a blank formatable tag also sets it to true.
        var hasNdef = ndef != null
        if (ndef != null) {
            ndefTypeName = ndef.type
            maxSize = ndef.maxSize
            try {
                ndef.connect()
                writable = ndef.isWritable
                canLock = ndef.canMakeReadOnly()
                // A tag with no stored message leaves records empty and messageSize null.
                ndef.ndefMessage?.let { message ->
                    messageSize = message.toByteArray().size
                    records = NdefParser.parse(message.records.map { it.toRaw() })
                }
            } catch (e: IOException) {
                // Read failed; return what was collected so far.
            } catch (e: FormatException) {
                // Malformed NDEF message; return what was collected so far.
            } finally {
                // Close failures are swallowed so they never replace the summary or a pending
                // exception.
                runCatching { ndef.close() }
            }
        } else {
            // A tag with no Ndef that can still be formatted is reported as blank, writable NDEF.
            val formatable = NdefFormatable.get(tag)
            if (formatable != null) {
                ndefTypeName = "NDEF-formatable (blank)"
                writable = true
                hasNdef = true
            }
        }

        // Alongside the raw UID, provide a redacted form and a salted fingerprint.
        return NfcTagSummary(
            technologies = techs,
            ndefSupported = hasNdef,
            ndefType = ndefTypeName,
            records = records,
            maxSizeBytes = maxSize,
            currentSizeBytes = messageSize,
            writable = writable,
            canMakeReadOnly = canLock,
            redactedId = IdentifierRedactor.redactNfcId(rawIdHex),
            rawId = rawIdHex,
            idHash = IdentifierRedactor.hashIdentifier(rawIdHex, redactionSalt),
        )
    }
}

/** Uppercase hex, two digits per byte. */
public fun ByteArray.toHex(): String = joinToString("") { "%02X".format(it) }

/**
 * Null arrays become empty arrays, so RawNdefRecord always receives non-null bytes.
 */
public fun NdefRecord.toRaw(): RawNdefRecord =
    RawNdefRecord(
        tnf = tnf,
        type = type ?: ByteArray(0),
        id = id ?: ByteArray(0),
        payload = payload ?: ByteArray(0),
    )

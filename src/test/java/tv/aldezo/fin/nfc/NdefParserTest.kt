/*
 * Checks how NdefParser turns raw NDEF records into display models, with one test per record kind.
 * Each test builds RawNdefRecord values through record(), which takes the TNF as an Int and leaves
 * the id empty. It then compares the parsed list, in order, with the expected NfcRecordModel
 * values.
 */
package tv.aldezo.fin.nfc

import org.junit.Assert.assertEquals
import org.junit.Test

class NdefParserTest {
    private fun record(tnf: Int, type: String, payload: ByteArray) =
        RawNdefRecord(tnf.toShort(), type.toByteArray(), ByteArray(0), payload)

    /**
     * Spreads the vararg into a list, so several records go through one parse call and come back
     * in the same order.
     */
    private fun parse(vararg records: RawNdefRecord) = NdefParser.parse(records.toList())

    @Test
    fun textRecordsReadTheirLanguageAndEncoding() {
        // Status byte 0x02 means UTF-8 text with a two-byte language code, so "de" is read as the
        // language and the rest as the text.
        val utf8 = byteArrayOf(0x02) + "de".toByteArray() + "Grüße".toByteArray(Charsets.UTF_8)
        // The high bit in 0x82 switches the text to UTF-16. The text bytes start with the
        // byte-order mark that Java's UTF-16 encoder writes, and they still come back as "Hi".
        val utf16 = byteArrayOf(0x82.toByte()) + "en".toByteArray() + "Hi".toByteArray(Charsets.UTF_16)
        assertEquals(
            listOf(NfcRecordModel.Text("de", "Grüße"), NfcRecordModel.Text("en", "Hi")),
            parse(record(1, "T", utf8), record(1, "T", utf16)),
        )
        // A language length past the payload is not decoded.
        assertEquals(NfcRecordModel.UnknownSummary("Well-known", 2), parse(record(1, "T", byteArrayOf(0x09, 0x41))).single())
    }

    @Test
    fun uriRecordsExpandTheirPrefixCode() {
        assertEquals(
            listOf(
                NfcRecordModel.Uri("https://www.example.org"),
                NfcRecordModel.Uri("tel:+123"),
                NfcRecordModel.Uri("urn:nfc:x"),
                NfcRecordModel.Uri("plain"),
            ),
            parse(
                record(1, "U", byteArrayOf(0x02) + "example.org".toByteArray()),
                record(1, "U", byteArrayOf(0x05) + "+123".toByteArray()),
                record(1, "U", byteArrayOf(0x23) + "x".toByteArray()),
                record(1, "U", byteArrayOf(0x7F) + "plain".toByteArray()),
            ),
        )
    }

    @Test
    fun mimeRecordsPreviewOnlyTextualTypes() {
        val json = "{\"a\":1}".toByteArray()
        // Only textual types get a preview. The 200-byte text/plain payload is cut to 120
        // characters plus an ellipsis, while the size field still carries the full byte count.
        assertEquals(
            listOf(
                NfcRecordModel.Mime("application/json", json.size, "{\"a\":1}"),
                NfcRecordModel.Mime("image/png", 3, null),
                NfcRecordModel.Mime("text/plain", 200, "x".repeat(120) + "…"),
            ),
            parse(
                record(2, "application/json", json),
                record(2, "image/png", byteArrayOf(1, 2, 3)),
                record(2, "text/plain", "x".repeat(200).toByteArray()),
            ),
        )
    }

    @Test
    fun emptyExternalAndOtherRecordsAreSummarised() {
        // TNF 0 becomes Empty, and TNF 4 keeps its type and payload size. TNF 5 and 6 are
        // summarised by name. A well-known type the parser does not handle ("Sp") falls back to a
        // summary with its size, here 0.
        assertEquals(
            listOf(
                NfcRecordModel.Empty(),
                NfcRecordModel.External("example.com:kind", 4),
                NfcRecordModel.UnknownSummary("Unknown", 2),
                NfcRecordModel.UnknownSummary("Unchanged", 1),
                NfcRecordModel.UnknownSummary("Well-known", 0),
            ),
            parse(
                record(0, "", ByteArray(0)),
                record(4, "example.com:kind", ByteArray(4)),
                record(5, "", ByteArray(2)),
                record(6, "", ByteArray(1)),
                record(1, "Sp", ByteArray(0)),
            ),
        )
    }
}

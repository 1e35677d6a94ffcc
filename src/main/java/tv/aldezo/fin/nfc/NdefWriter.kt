/*
 * Builds one NDEF record per write request and writes the resulting single-record message to a
 * tag, returning a Result value instead of throwing. write encodes the message once and then picks
 * a path from the tag's technologies. An Ndef tag is connected, checked for writability and
 * capacity, written, and optionally locked. Otherwise an NdefFormatable tag is formatted with the
 * message, and any other tag yields NotNdef. Both write paths connect before doing I/O, close in
 * finally, and map lost-tag, format and I/O exceptions to Result values.
 */
package tv.aldezo.fin.nfc

import android.nfc.FormatException
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable

import java.io.IOException

/**
 * Turns an [NfcWriteRequest] into an [NdefMessage] and writes it to a [Tag].
 *
 * The writer never assumes the tag is in a known state. It tries, in order:
 * formatted NDEF, then unformatted-but-formattable (`NdefFormatable`, blank tags).
 */
class NdefWriter {

    /** Build the NDEF message for a request without touching a tag. */
    fun buildMessage(request: NfcWriteRequest): NdefMessage = NdefMessage(buildRecord(request))

    /**
     * The when is exhaustive over request types, so a new NfcWriteRequest subtype needs its own
     * branch here. For FinDeepLink, leading slashes are stripped, so "/a/b" and "a/b" both end in
     * "/a/b" with no double slash.
     */
    private fun buildRecord(request: NfcWriteRequest): NdefRecord = when (request) {
        is NfcWriteRequest.TextNote ->
            NdefRecord.createTextRecord(request.language, request.text)

        is NfcWriteRequest.Url ->
            NdefRecord.createUri(request.url)

        is NfcWriteRequest.FinDeepLink ->
            NdefRecord.createUri("https://fin.aldezo.tv/${request.path.trimStart('/')}")

        is NfcWriteRequest.VCard ->
            // A single MIME record holds the entire vCard 3.0 block.
            NdefRecord.createMime(
                "text/vcard",
                buildVCard(request).toByteArray(Charsets.UTF_8),
            )

        is NfcWriteRequest.WifiNote ->
            // Written as a plain text record carrying the SSID and the note.
            NdefRecord.createTextRecord(
                "en",
                "Wi-Fi: ${request.ssid}\n${request.note}",
            )

        is NfcWriteRequest.JsonNote ->
            NdefRecord.createMime(
                "application/json",
                request.json.toByteArray(Charsets.UTF_8),
            )
    }

    /**
     * Field values are appended as given, with no escaping. A null phone or email drops that line,
     * and END uses append rather than appendLine, so the text has no trailing newline.
     */
    internal fun buildVCard(card: NfcWriteRequest.VCard): String = buildString {
        appendLine("BEGIN:VCARD")
        appendLine("VERSION:3.0")
        appendLine("FN:${card.name}")
        card.phone?.let { appendLine("TEL;TYPE=CELL:$it") }
        card.email?.let { appendLine("EMAIL:$it") }
        append("END:VCARD")
    }

    /**
     * Write [request] to [tag].
     *
     * `makeReadOnly` is irreversible. Never defaults to true.
     */
    fun write(tag: Tag, request: NfcWriteRequest, makeReadOnly: Boolean): Result {
        val message = buildMessage(request)
        // This size of the whole encoded message serves both as the capacity check and as the
        // bytesWritten value reported on success.
        val bytesNeeded = message.toByteArray().size

        // Ndef is tried first, so an already formatted tag is never reformatted.
        val ndef = Ndef.get(tag)
        if (ndef != null) {
            return writeFormatted(ndef, message, bytesNeeded, makeReadOnly)
        }
        val formatable = NdefFormatable.get(tag)
        if (formatable != null) {
            // makeReadOnly is not passed on, so a freshly formatted tag always reports
            // madeReadOnly = false.
            return writeUnformatted(formatable, message, bytesNeeded)
        }
        return Result.NotNdef
    }

    private fun writeFormatted(
        ndef: Ndef,
        message: NdefMessage,
        bytesNeeded: Int,
        makeReadOnly: Boolean,
    ): Result = try {
        ndef.connect()
        when {
            // Writability is tested before size, so a locked tag reports ReadOnly even when it is
            // also too small. Example: with maxSize 137 and a 140-byte message, the result is
            // TooLarge(needed = 140, capacity = 137).
            !ndef.isWritable -> Result.ReadOnly
            ndef.maxSize < bytesNeeded ->
                Result.TooLarge(needed = bytesNeeded, capacity = ndef.maxSize)
            else -> {
                ndef.writeNdefMessage(message)
                // Locking is attempted only after a successful write. If the tag cannot be locked,
                // or makeReadOnly returns false, the result is still Success, with madeReadOnly =
                // false.
                val locked = if (makeReadOnly && ndef.canMakeReadOnly()) ndef.makeReadOnly() else false
                Result.Success(bytesNeeded, madeReadOnly = locked)
            }
        }
    } catch (e: TagLostException) {
        // TagLostException is a subclass of IOException, so it must be caught before the
        // IOException branch.
        Result.TagLost(e.message ?: "Tag left the field before the write completed.")
    } catch (e: FormatException) {
        Result.Failed("Tag rejected the NDEF format: ${e.message}")
    } catch (e: IOException) {
        Result.TagLost(e.message ?: "Connection to the tag was lost.")
    } finally {
        // runCatching keeps a failing close from throwing out of finally and replacing the result
        // already computed.
        runCatching { ndef.close() }
    }

    private fun writeUnformatted(
        formatable: NdefFormatable,
        message: NdefMessage,
        bytesNeeded: Int,
    ): Result = try {
        formatable.connect()
        formatable.format(message)
        Result.Success(bytesNeeded, madeReadOnly = false)
    } catch (e: TagLostException) {
        Result.TagLost(e.message ?: "Tag left the field during formatting.")
    } catch (e: FormatException) {
        Result.Failed("Could not format this tag for NDEF: ${e.message}")
    } catch (e: IOException) {
        Result.TagLost(e.message ?: "Connection to the tag was lost.")
    } finally {
        runCatching { formatable.close() }
    }

    /**
     * Any I/O failure becomes TagLost, while Failed comes only from a FormatException.
     */
    sealed interface Result {
        data class Success(val bytesWritten: Int, val madeReadOnly: Boolean) : Result
        data object ReadOnly : Result
        data class TooLarge(val needed: Int, val capacity: Int) : Result
        data class TagLost(val message: String) : Result
        data object NotNdef : Result
        data class Failed(val message: String) : Result
    }
}

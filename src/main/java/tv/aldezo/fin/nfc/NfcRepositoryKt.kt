@file:JvmName("NfcRepositoryKt")

package tv.aldezo.fin.nfc

import android.nfc.NdefRecord

/** Uppercase hex, two digits per byte. */
public fun ByteArray.toHex(): String = joinToString("") { "%02X".format(it) }

/**
 * Null type, id or payload become empty arrays, so the parser never sees null fields.
 */
public fun NdefRecord.toRaw(): RawNdefRecord =
    RawNdefRecord(
        tnf = tnf,
        type = type ?: ByteArray(0),
        id = id ?: ByteArray(0),
        payload = payload ?: ByteArray(0),
    )

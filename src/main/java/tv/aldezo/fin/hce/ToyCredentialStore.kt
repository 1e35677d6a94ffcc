package tv.aldezo.fin.hce

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

// FIN-TOY credential store
//
// Stores the toy card's random HMAC secret key in SharedPreferences (NOT secure
// storage, this is a learning artifact).

class ToyCredentialStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("fin_toy_credential", Context.MODE_PRIVATE)

    companion object {
        private const val KEY = "toy_key_b64"
        private const val KEY_LEN = 32   // bytes
    }

    fun getOrCreateKey(): ByteArray {
        val existing = prefs.getString(KEY, null)
        // A stored value is decoded as is; its length is not checked against KEY_LEN.
        if (existing != null) return Base64.decode(existing, Base64.NO_WRAP)
        return rotate()
    }

    fun rotate(): ByteArray {
        // 32 random bytes, written Base64 without line breaks; apply() saves asynchronously but
        // the key is returned at once.
        val fresh = ByteArray(KEY_LEN).also { SecureRandom().nextBytes(it) }
        prefs.edit().putString(KEY, Base64.encodeToString(fresh, Base64.NO_WRAP)).apply()
        return fresh
    }

    fun reset() {
        prefs.edit().remove(KEY).apply()
    }

    fun exists(): Boolean = prefs.contains(KEY)

    // Short, user-visible fingerprint of the current key.
    fun fingerprint(): String {
        // Checked first so the fingerprint never creates a key as a side effect.
        if (!exists()) return "— (no credential yet)"
        val k = getOrCreateKey()
        val sha = MessageDigest.getInstance("SHA-256").digest(k)
        // Eight hex characters, i.e. the first 4 bytes of the key's SHA-256.
        return "fp:" + sha.joinToString("") { "%02x".format(it) }.take(8) + "…"
    }
}

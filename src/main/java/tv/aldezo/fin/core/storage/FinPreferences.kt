/*
 * Keeps the onboarding, raw-ID display and export flags and a redaction salt in a Preferences
 * DataStore reached through context.dataStore. Each flag is read as a Flow mapped from one shared
 * data flow, with false when unset, and written by a suspend setter in one edit transaction. The
 * salt reads blank until ensureSalt has stored one.
 */
package tv.aldezo.fin.core.storage

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class FinPreferences(
    private val context: Context,
) {
    // Read failures fall back to empty preferences; other errors are rethrown.
    private val data = context.dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }

    val onboardingAccepted: Flow<Boolean> =
        data.map { preferences -> preferences[Keys.ONBOARDING_ACCEPTED] ?: false }

    val revealRawIds: Flow<Boolean> =
        data.map { preferences -> preferences[Keys.REVEAL_RAW_IDS] ?: false }

    val includeRawInExports: Flow<Boolean> =
        data.map { preferences -> preferences[Keys.INCLUDE_RAW_IN_EXPORTS] ?: false }

    val redactionSalt: Flow<String> =
        data.map { preferences -> preferences[Keys.REDACTION_SALT] ?: "" }

    suspend fun setOnboardingAccepted(accepted: Boolean) {
        context.dataStore.edit { it[Keys.ONBOARDING_ACCEPTED] = accepted }
    }

    suspend fun setRevealRawIds(reveal: Boolean) {
        context.dataStore.edit { it[Keys.REVEAL_RAW_IDS] = reveal }
    }

    suspend fun setIncludeRawInExports(include: Boolean) {
        context.dataStore.edit { it[Keys.INCLUDE_RAW_IN_EXPORTS] = include }
    }

    /**
     * The check and the store happen in one edit transaction, and generate runs only when the
     * stored salt is missing or blank, so a whitespace-only salt is replaced.
     */
    suspend fun ensureSalt(generate: () -> String): String {
        // Set inside the lambda because edit returns the preferences, not the lambda's value.
        var current = ""
        context.dataStore.edit { preferences ->
            val existing = preferences[Keys.REDACTION_SALT]
            if (existing.isNullOrBlank()) {
                val generated = generate()
                preferences[Keys.REDACTION_SALT] = generated
                current = generated
            } else {
                current = existing
            }
        }
        return current
    }

    /**
     * Removes every key, including the salt, so the next ensureSalt call generates a fresh one and
     * all flags read false again.
     */
    suspend fun clearAll() {
        context.dataStore.edit { it.clear() }
    }

    private object Keys {
        val ONBOARDING_ACCEPTED = booleanPreferencesKey("onboarding_accepted")
        val REVEAL_RAW_IDS = booleanPreferencesKey("reveal_raw_ids")
        val INCLUDE_RAW_IN_EXPORTS = booleanPreferencesKey("include_raw_in_exports")
        val REDACTION_SALT = stringPreferencesKey("redaction_salt")
    }
}

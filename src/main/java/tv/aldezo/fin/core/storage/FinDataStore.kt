package tv.aldezo.fin.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file; the delegate keeps a single DataStore per process. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "fin_preferences")

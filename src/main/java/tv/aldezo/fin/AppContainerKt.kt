package tv.aldezo.fin

import android.content.Context

/** Convenience-Zugriff auf den Composition-Root. */
val Context.appContainer: AppContainer
    get() = (applicationContext as FinApplication).container

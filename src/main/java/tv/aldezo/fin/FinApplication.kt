package tv.aldezo.fin

import android.app.Application

/** Manueller IoC-Container: hält alle Repositories. Composables ziehen ihre Abhängigkeiten daraus. */
class FinApplication : Application() {
    /**
     * Set in onCreate; reading it before Application.onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}

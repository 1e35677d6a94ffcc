/*
 * Builds the app's dependency graph: FinApplication creates one container, which holds a lazily
 * built instance of each repository, and the Context.appContainer extension reaches it from any
 * Context through the application context.
 */
package tv.aldezo.fin

import android.content.Context
import tv.aldezo.fin.ble.BleScannerRepository
import tv.aldezo.fin.core.capabilities.CapabilityRepository
import tv.aldezo.fin.core.storage.FinPreferences
import tv.aldezo.fin.hce.ToyCredentialStore
import tv.aldezo.fin.nfc.NfcRepository
import tv.aldezo.fin.reports.ReportRepository
import tv.aldezo.fin.sensors.MagnetometerRepository
import tv.aldezo.fin.wifi.WifiDiagnosticsRepository

/** Hält alle Repositories; jedes wird erst beim ersten Zugriff angelegt. */
class AppContainer(context: Context) {

    /**
     * Only the application context is kept, so repositories never hold on to a short-lived
     * Activity passed in.
     */
    val appContext: Context = context.applicationContext

    /**
     * Each property is built on first read and then reused; default lazy mode synchronizes that
     * build.
     */
    val preferences: FinPreferences by lazy { FinPreferences(appContext) }
    val capabilityRepository: CapabilityRepository by lazy { CapabilityRepository(appContext) }
    val nfcRepository: NfcRepository by lazy { NfcRepository() }
    val bleScanner: BleScannerRepository by lazy { BleScannerRepository(appContext) }
    val wifiDiagnostics: WifiDiagnosticsRepository by lazy { WifiDiagnosticsRepository(appContext) }
    val magnetometer: MagnetometerRepository by lazy { MagnetometerRepository(appContext) }
    val toyCredentialStore: ToyCredentialStore by lazy { ToyCredentialStore(appContext) }
    val reportRepository: ReportRepository by lazy { ReportRepository() }
}

/** Convenience-Zugriff auf den Composition-Root. */
val Context.appContainer: AppContainer
    get() = (applicationContext as FinApplication).container

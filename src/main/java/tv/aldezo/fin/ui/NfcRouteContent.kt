/*
 * Renders the NFC lab destination: each composition registers NfcViewModelInitializer in a fresh
 * factory, obtains the NfcViewModel from the current ViewModelStoreOwner, and wires NfcLabScreen
 * to pop the back stack or open the write route.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.nfc.NfcLabScreen
import tv.aldezo.fin.ui.nfc.NfcViewModel

class NfcRouteContent(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry
    ) {
        val factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(NfcViewModel::class) {
                NfcViewModelInitializer(container).invoke(this) as NfcViewModel
            }
        }.build()

        // Throws IllegalStateException if no owner is in scope; otherwise an NfcViewModel already
        // in that store is reused and the factory is skipped.
        val vm: NfcViewModel = viewModel(
            viewModelStoreOwner = LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
            factory = factory
        )

        // The "nfc_write" string has to match the route registered for the write screen, or
        // navigate() throws.
        NfcLabScreen(
            vm = vm,
            onBack = { navController.popBackStack() },
            onWrite = { navController.navigate("nfc_write") }
        )
    }
}

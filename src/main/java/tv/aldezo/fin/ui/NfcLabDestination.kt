/*
 * Supplies the NFC Lab page as a route body: each composition builds a factory around the shared
 * AppContainer, resolves the NfcViewModel through Compose's viewModel lookup, and passes it with
 * back and write callbacks to NfcLabScreen.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.nfc.NfcLabScreen
import tv.aldezo.fin.ui.nfc.NfcViewModel

/**
 * NFC Lab destination. Obtains an [NfcViewModel] through an explicit factory, since its
 * constructor takes the [AppContainer]. `onWrite` navigates to the `nfc_write` route.
 */
class NfcLabDestination(
    private val navController: NavHostController,
    private val container: AppContainer,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A fresh factory is built on every recomposition, but it is consulted only when the store
        // has no NfcViewModel yet, so later calls return the existing instance.
        val factory = viewModelFactory { initializer { NfcViewModel(container) } }
        val vm: NfcViewModel = viewModel(factory = factory)
        NfcLabScreen(
            vm = vm,
            onBack = { navController.popBackStack() },
            onWrite = { navController.navigate("nfc_write") },
        )
    }
}

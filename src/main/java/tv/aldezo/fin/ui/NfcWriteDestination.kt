/*
 * Provides the body of the nfc_write route, creating or reusing an NfcWriteViewModel and handing
 * it to NfcWriteScreen with a callback that pops back to the previous entry.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.nfc.NfcWriteScreen
import tv.aldezo.fin.ui.nfc.NfcWriteViewModel

/**
 * NFC Write (`nfc_write`) destination. Unlike [NfcLabDestination], this page needs no
 * `AppContainer`; its factory builds a no-arg [NfcWriteViewModel].
 */
class NfcWriteDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val factory = viewModelFactory { initializer { NfcWriteViewModel() } }
        // viewModel looks up the current ViewModelStoreOwner, which inside a navigation host is
        // the back stack entry, so the model lives until this entry leaves the stack.
        val vm: NfcWriteViewModel = viewModel(factory = factory)
        NfcWriteScreen(
            vm = vm,
            onBack = { navController.popBackStack() },
        )
    }
}

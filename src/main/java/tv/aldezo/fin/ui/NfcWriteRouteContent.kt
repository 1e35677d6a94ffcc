/*
 * Renders the NFC write destination: a factory built on each composition creates NfcWriteViewModel
 * through NfcWriteViewModelInitializer, the view model is looked up in the current
 * ViewModelStoreOwner, and NfcWriteScreen receives it with a back action that pops the stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.nfc.NfcWriteScreen
import tv.aldezo.fin.ui.nfc.NfcWriteViewModel

/**
 * Unlike the other route classes, takes no AppContainer, because its view model is built without
 * constructor arguments.
 */
class NfcWriteRouteContent(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry
    ) {
        val factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(NfcWriteViewModel::class) {
                NfcWriteViewModelInitializer().invoke(this) as NfcWriteViewModel
            }
        }.build()

        val vm: NfcWriteViewModel = viewModel(
            viewModelStoreOwner = LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
            factory = factory
        )
        NfcWriteScreen(
            vm = vm,
            onBack = { navController.popBackStack() }
        )
    }
}

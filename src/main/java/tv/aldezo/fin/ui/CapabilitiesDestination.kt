/*
 * Shows the device capabilities screen for a navigation entry, supplying a CapabilitiesViewModel
 * made from the container and a back action that pops the stack.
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
import tv.aldezo.fin.ui.capabilities.DeviceCapabilitiesScreen

/** Device capabilities destination with a CapabilitiesViewModel built from the container; back pops. */
internal class CapabilitiesDestination(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // viewModel reuses any instance the current ViewModelStoreOwner already holds, so the
        // initializer runs only when none is stored, not on every recomposition.
        val vm: CapabilitiesViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        initializer { CapabilitiesViewModel(container) }
                    },
            )
        DeviceCapabilitiesScreen(vm = vm, onBack = { navController.popBackStack() })
    }
}

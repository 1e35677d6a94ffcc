/*
 * Hosts BleNearbyScreen as an animated navigation destination. It obtains a BleViewModel built
 * from the shared AppContainer and wires the screen's back action to pop the navigation back
 * stack.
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
import tv.aldezo.fin.ui.ble.BleNearbyScreen
import tv.aldezo.fin.ui.ble.BleViewModel

class BleDestination(private val navController: NavHostController, private val container: AppContainer) :
    AnimatedDestination {
    @Composable
    override fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The factory runs only when the current ViewModelStoreOwner holds no BleViewModel yet, so
        // recompositions reuse the same instance.
        val vm: BleViewModel = viewModel(
            factory = viewModelFactory { initializer { BleViewModel(container) } },
        )
        BleNearbyScreen(vm = vm, onBack = { navController.popBackStack() })
    }
}

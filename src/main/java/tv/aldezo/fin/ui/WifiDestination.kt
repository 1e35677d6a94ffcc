/*
 * Hosts WifiDiagnosticsScreen as an animated navigation destination, building a WifiViewModel from
 * the shared AppContainer and returning to the previous back stack entry on back.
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
import tv.aldezo.fin.ui.wifi.WifiDiagnosticsScreen
import tv.aldezo.fin.ui.wifi.WifiViewModel

class WifiDestination(private val navController: NavHostController, private val container: AppContainer) :
    AnimatedDestination {
    @Composable
    override fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Because viewModel caches by owner and class, the container is captured only at first
        // creation; an existing instance never sees a different container passed in later.
        val vm: WifiViewModel = viewModel(
            factory = viewModelFactory { initializer { WifiViewModel(container) } },
        )
        WifiDiagnosticsScreen(vm = vm, onBack = { navController.popBackStack() })
    }
}

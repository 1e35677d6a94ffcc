/*
 * Hosts the nearby BLE screen as a navigation destination: it gets a BleViewModel built from the
 * shared AppContainer and wires the screen's back action to pop the navigation stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.ble.BleNearbyScreen
import tv.aldezo.fin.ui.ble.BleViewModel

@Composable
fun BleNearbyDestination(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    navController: NavHostController,
    container: AppContainer,
) {
    // The initializer runs only when the current store owner holds no BleViewModel yet, so later
    // recompositions get the cached instance.
    val factory =
        InitializerViewModelFactoryBuilder()
            .apply { addInitializer(BleViewModel::class) { BleViewModel(container) } }
            .build()
    val model: BleViewModel = viewModel(factory = factory)
    BleNearbyScreen(
        vm = model,
        onBack = { navController.popBackStack() },
    )
}

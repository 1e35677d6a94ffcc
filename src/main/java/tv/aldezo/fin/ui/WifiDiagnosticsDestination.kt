/*
 * Hosts the Wi-Fi diagnostics screen as a navigation destination, giving it a WifiViewModel built
 * from the AppContainer and a callback that pops the back stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.wifi.WifiDiagnosticsScreen
import tv.aldezo.fin.ui.wifi.WifiViewModel

@Composable
fun WifiDiagnosticsDestination(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    navController: NavHostController,
    container: AppContainer,
) {
    // The builder registers one initializer keyed by WifiViewModel's class, and its lambda
    // captures container, so the model's dependencies come from that shared object.
    val factory = InitializerViewModelFactoryBuilder()
        .apply { addInitializer(WifiViewModel::class) { WifiViewModel(container) } }
        .build()
    val model: WifiViewModel = viewModel(factory = factory)
    WifiDiagnosticsScreen(
        vm = model,
        onBack = { navController.popBackStack() }
    )
}

/*
 * Hosts the hidden-device awareness screen: it builds a HiddenDeviceViewModel from the
 * AppContainer and gives the screen two navigation callbacks, one that pops back and one that
 * moves forward.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.privacy.HiddenDeviceAwarenessScreen
import tv.aldezo.fin.ui.privacy.HiddenDeviceViewModel

@Composable
fun HiddenDeviceDestination(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    navController: NavHostController,
    container: AppContainer,
) {
    val factory = InitializerViewModelFactoryBuilder()
        .apply { addInitializer(HiddenDeviceViewModel::class) { HiddenDeviceViewModel(container) } }
        .build()
    val model: HiddenDeviceViewModel = viewModel(factory = factory)
    // Unlike the back action, onNavigate lets the screen start navigation itself, and each value
    // it emits goes straight to navController.navigate.
    HiddenDeviceAwarenessScreen(
        vm = model,
        onBack = { navController.popBackStack() },
        onNavigate = { navController.navigate(it) }
    )
}

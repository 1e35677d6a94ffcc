/*
 * Builds the hidden device awareness destination. A HiddenDeviceViewModel, created from the shared
 * container through a one-initializer factory, drives HiddenDeviceAwarenessScreen. The screen can
 * pop back, or push any route string it supplies onto the navigation stack.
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
internal fun AnimatedContentScope.HiddenDeviceAwarenessRoute(
    navController: NavHostController,
    container: AppContainer,
    @Suppress("UNUSED_PARAMETER")
    backStackEntry: NavBackStackEntry,
) {
    val factory = InitializerViewModelFactoryBuilder().apply {
        addInitializer(HiddenDeviceViewModel::class) {
            HiddenDeviceViewModel(container)
        }
    }.build()
    // Recompositions reuse the instance held by the current store owner, and the initializer runs
    // only when none exists yet.
    val viewModel: HiddenDeviceViewModel = viewModel(factory = factory)
    HiddenDeviceAwarenessScreen(
        vm = viewModel,
        onBack = { navController.popBackStack() },
        onNavigate = { route -> navController.navigate(route) },
    )
}

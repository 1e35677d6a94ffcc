/*
 * Renders the device capabilities destination: each composition builds a factory whose single
 * initializer delegates to CapabilitiesViewModelInitializer, fetches the view model from the
 * current ViewModelStoreOwner, and hands it to DeviceCapabilitiesScreen with a back action that
 * pops the navigation stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.capabilities.DeviceCapabilitiesScreen

class CapabilitiesRouteContent(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry
    ) {
        // Rebuilt on every recomposition, but viewModel() only consults it when the store holds no
        // CapabilitiesViewModel yet, so later passes reuse the existing instance.
        val factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(CapabilitiesViewModel::class) {
                // The cast narrows the initializer's ViewModel result to the registered type.
                CapabilitiesViewModelInitializer(container).invoke(this) as CapabilitiesViewModel
            }
        }.build()

        val vm: CapabilitiesViewModel = viewModel(
            viewModelStoreOwner = LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
            factory = factory
        )

        DeviceCapabilitiesScreen(
            vm = vm,
            onBack = { navController.popBackStack() }
        )
    }
}

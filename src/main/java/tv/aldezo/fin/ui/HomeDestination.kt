/*
 * Shows the home screen for a navigation entry, supplying a HomeViewModel made from the container
 * and forwarding each route the screen requests to the nav controller.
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
import tv.aldezo.fin.ui.home.HomeScreen

/** Home destination with a HomeViewModel built from the container; routes are navigated to. */
internal class HomeDestination(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The factory runs only when the current ViewModelStoreOwner holds no HomeViewModel yet;
        // later recompositions get the stored instance.
        val vm: HomeViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        initializer { HomeViewModel(container) }
                    },
            )
        HomeScreen(vm = vm, onNavigate = { route -> navController.navigate(route) })
    }
}

package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.home.HomeScreen

/**
 * Handles the navigation setup and content provision for the Home screen within the Jetpack Compose Navigation framework.
 *
 * This class acts as a bridge between the [NavHostController] and the [HomeScreen] composable, managing dependency
 * injection for the screen's [HomeViewModel] and defining how the "Home" route should be
 * rendered.
 */
class HomeRouteContent(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    /**
     * Invokes the [HomeScreen] composable and provides the necessary [HomeViewModel] instance.
     *
     * This function initializes the [HomeViewModel] using the application's dependency container
     * and defines the navigation logic for the screen's actions (navigating to the requested route).
     */
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry
    ) {
        // The factory is rebuilt on every recomposition, but viewModel() only calls it when the
        // store has no HomeViewModel yet, so later builds go unused.
        val factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(HomeViewModel::class) {
                // The cast fails with ClassCastException if the initializer ever returns another
                // ViewModel type.
                HomeViewModelInitializer(container).invoke(this) as HomeViewModel
            }
        }.build()

        // The ViewModel is scoped to whatever owner the composition provides, normally this back
        // stack entry, so it survives recomposition but is cleared when the entry is popped.
        val vm: HomeViewModel = viewModel(
            viewModelStoreOwner = LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
            factory = factory
        )
        // Each route string from the screen is pushed onto the back stack unchanged.
        HomeScreen(
            vm = vm,
            onNavigate = { navController.navigate(it) }
        )
    }
}

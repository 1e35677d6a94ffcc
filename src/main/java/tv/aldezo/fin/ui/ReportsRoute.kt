/*
 * Builds the reports destination by creating a ReportsViewModel from the shared container through
 * a one-initializer factory and showing ReportsScreen, whose back action pops the navigation
 * stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.reports.ReportsScreen
import tv.aldezo.fin.ui.reports.ReportsViewModel

@Composable
internal fun AnimatedContentScope.ReportsRoute(
    navController: NavHostController,
    container: AppContainer,
    @Suppress("UNUSED_PARAMETER")
    backStackEntry: NavBackStackEntry,
) {
    val factory = InitializerViewModelFactoryBuilder().apply {
        addInitializer(ReportsViewModel::class) { ReportsViewModel(container) }
    }.build()
    // The initializer runs only when the current store owner holds no ReportsViewModel yet, and
    // recompositions reuse that instance.
    val viewModel: ReportsViewModel = viewModel(factory = factory)
    ReportsScreen(
        vm = viewModel,
        onBack = { navController.popBackStack() },
    )
}

/*
 * Builds the door lock check destination by creating a DoorLockViewModel from the shared container
 * through a one-initializer factory and showing DoorLockCheckScreen, whose back action pops the
 * navigation stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.doorlock.DoorLockCheckScreen
import tv.aldezo.fin.ui.doorlock.DoorLockViewModel

@Composable
internal fun AnimatedContentScope.DoorLockCheckRoute(
    navController: NavHostController,
    container: AppContainer,
    @Suppress("UNUSED_PARAMETER")
    backStackEntry: NavBackStackEntry,
) {
    val factory = InitializerViewModelFactoryBuilder().apply {
        addInitializer(DoorLockViewModel::class) { DoorLockViewModel(container) }
    }.build()
    // The factory runs only when the current store owner holds no DoorLockViewModel yet, so later
    // recompositions get the same instance.
    val viewModel: DoorLockViewModel = viewModel(factory = factory)
    DoorLockCheckScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() },
    )
}

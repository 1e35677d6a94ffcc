/*
 * Implements the composable function type a navigation host takes as a route's content, so an
 * instance can be registered directly as the body of the More route.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.home.MoreScreen

/**
 * More destination. Hands [MoreScreen] two lambdas built on the shell's `navController`:
 * `onBack` pops the back stack, and `onNavigate` navigates to the given route.
 */
class MoreDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both lambdas read navController only when invoked, and a route string the graph does not
        // contain makes navigate throw at that moment.
        MoreScreen(
            onBack = { navController.popBackStack() },
            onNavigate = { route -> navController.navigate(route) },
        )
    }
}

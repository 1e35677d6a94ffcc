/*
 * Shows the learning list, where back pops the stack and opening an article navigates to a route
 * built from its id.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.learn.LearnScreen

@Composable
internal fun AnimatedContentScope.LearnRoute(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER")
    backStackEntry: NavBackStackEntry,
) {
    // For example, opening id 42 navigates to learn/42.
    LearnScreen(
        onBack = { navController.popBackStack() },
        onOpen = { articleId -> navController.navigate("learn/$articleId") },
    )
}

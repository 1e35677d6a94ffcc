/*
 * Shows one learning article chosen by the back stack entry's id argument, and back pops the
 * stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.learn.LearnArticleScreen

@Composable
internal fun AnimatedContentScope.LearnArticleRoute(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // This is null when the arguments bundle or its id key is missing, and it is passed on
    // unchanged.
    val articleId = backStackEntry.arguments?.getString("id")
    LearnArticleScreen(
        articleId = articleId,
        onBack = { navController.popBackStack() },
    )
}

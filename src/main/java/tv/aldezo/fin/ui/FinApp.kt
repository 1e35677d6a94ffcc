/*
 * Builds the app's root UI: it waits for the stored onboarding-accepted flag, picks the start
 * route from it, then builds a navigation graph that maps route strings to screens. A pending deep
 * link is held until onboarding is accepted and the back stack holds no onboarding entry. It is
 * then navigated to and reported through the callback. vmFactory turns a plain constructor lambda
 * into a factory that viewModel() can use.
 */
package tv.aldezo.fin.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.first
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.onboarding.OnboardingScreen

@Composable
fun FinApp(
    container: AppContainer,
    startDeepLink: String?,
    onDeepLinkConsumed: () -> Unit,
) {
    val navController = rememberNavController()
    // The initial null means "not loaded yet", which is kept apart from false; the first value
    // from the flow replaces it.
    val accepted by container.preferences.onboardingAccepted.collectAsState(initial = null)

    // Navigate to a pending deep link once onboarding has been accepted.
    LaunchedEffect(startDeepLink, accepted) {
        // The local copy lets the compiler smart-cast the nullable parameter inside the if.
        val route = startDeepLink
        if (route != null && accepted == true) {
            // The link waits until the nav host has its graph and until onboarding's Continue has
            // navigated home itself, so it lands on top of home instead of being popped with
            // onboarding.
            navController.currentBackStack.first { stack ->
                stack.isNotEmpty() && stack.none { it.destination.route == "onboarding" }
            }
            navController.navigate(route)
            // This is called only after navigating, so the caller can clear startDeepLink. The
            // effect then restarts with a null route and does nothing, so the link is not followed
            // twice.
            onDeepLinkConsumed()
        }
    }

    // Returning early renders nothing, so the NavHost is never built with a guessed start
    // destination that would change once the flag loads.
    if (accepted == null) return // preferences not loaded yet
    // For example, a loaded false gives "onboarding" and true gives "home".
    val start = if (accepted == true) "home" else "onboarding"

    FinNavHost(navController, container, start)
}

@Composable
private fun FinNavHost(
    navController: NavHostController,
    container: AppContainer,
    start: String,
) {
    NavHost(navController, startDestination = start) {
        composable("onboarding") {
            // The view model is scoped to this back stack entry; the factory runs only when no
            // instance exists for it yet.
            val vm = viewModel<OnboardingViewModel>(factory = vmFactory { OnboardingViewModel(container) })
            OnboardingScreen(vm) {
                navController.navigate("home") {
                    // The inclusive pop removes onboarding itself, so Back from home cannot return
                    // to it. This also meets the deep link wait condition above.
                    popUpTo("onboarding") { inclusive = true }
                }
            }
        }
        // Each route's body is its destination wrapper in this package.
        composable("home") { HomeDestination(navController, container)(this, it) }
        composable("scan") { ScanChoiceDestination(navController)(this, it) }
        composable("more") { MoreDestination(navController)(this, it) }
        composable("capabilities") { CapabilitiesDestination(navController, container)(this, it) }
        composable("nfc") { NfcLabDestination(navController, container)(this, it) }
        composable("nfc_write") { NfcWriteDestination(navController)(this, it) }
        composable("hce") { HceDestination(navController, container)(this, it) }
        composable("qr") { QrDestination(navController).Content(this, it) }
        composable("ble") { BleDestination(navController, container).Content(this, it) }
        composable("wifi") { WifiDestination(navController, container).Content(this, it) }
        composable("doorlock") { DoorLockCheckDestination(this, it, navController, container) }
        composable("privacy") { HiddenDeviceDestination(this, it, navController, container) }
        composable("reports") { ReportsDestination(navController, container)(this, it) }
        composable("learn") { LearnDestination(navController)(this, it) }
        composable("learn/{id}") { LearnArticleDestination(navController)(this, it) }
    }
}

/** ViewModelProvider.Factory built from a single initializer. */
inline fun <reified VM : ViewModel> vmFactory(
    crossinline init: () -> VM,
): ViewModelProvider.Factory = viewModelFactory {
    // init runs each time the factory is asked to create a new instance.
    initializer { init() }
}

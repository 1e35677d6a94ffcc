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
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.doorlock.DoorLockScreen
import tv.aldezo.fin.ui.doorlock.DoorLockViewModel
import tv.aldezo.fin.ui.onboarding.OnboardingScreen

@Composable
fun FinApp(
    container: AppContainer,
    startDeepLink: String?,
    onDeepLinkConsumed: () -> Unit,
) {
    val navController = rememberNavController()
    // The null initial value keeps "not loaded yet" apart from "not accepted", so onboarding is
    // not shown before the stored value arrives.
    val accepted by container.preferences.onboardingAccepted.collectAsState(initial = null)

    // Navigate to a pending deep link once onboarding has been accepted.
    LaunchedEffect(startDeepLink, accepted) {
        val route = startDeepLink
        // While onboarding is not accepted, the link stays pending; the effect reruns once the
        // accepted value changes to true.
        if (route != null && accepted == true) {
            navController.navigate(route)
            // The link is reported as consumed only after navigating, so this effect does not
            // navigate to it again when it reruns.
            onDeepLinkConsumed()
        }
    }

    // Returning early means the NavHost is first composed with the real start destination rather
    // than a guessed one.
    if (accepted == null) return // preferences not loaded yet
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
            val vm = viewModel<OnboardingViewModel>(factory = vmFactory { OnboardingViewModel(container) })
            OnboardingScreen(vm) {
                navController.navigate("home") {
                    // Removing onboarding from the back stack makes Back from home leave the app
                    // instead of returning to onboarding.
                    popUpTo("onboarding") { inclusive = true }
                }
            }
        }
        composable("home") { HomeScreen(navController, container) }
        composable("capabilities") { CapabilitiesScreen(navController, container) }
        composable("nfc") { NfcScreen(navController, container) }
        composable("nfc_write") { NfcWriteScreen(navController) }
        composable("hce") { HceScreen(navController, container) }
        composable("qr") { QrScreen(navController) }
        composable("ble") { BleScreen(navController, container) }
        composable("wifi") { WifiScreen(navController, container) }
        composable("doorlock") {
            val vm = viewModel<DoorLockViewModel>(factory = vmFactory { DoorLockViewModel(container) })
            DoorLockScreen(navController, vm)
        }
        composable("privacy") { PrivacyScreen(navController, container) }
        composable("reports") { ReportsScreen(navController, container) }
        composable("learn") { LearnScreen(navController) }
        composable("learn/{id}") { LearnDetailScreen(navController) }
    }
}

/** ViewModelProvider.Factory built from a single initializer. */
inline fun <reified VM : ViewModel> vmFactory(
    crossinline init: () -> VM,
): ViewModelProvider.Factory = viewModelFactory {
    // The viewModel() call reuses an instance already stored for the back stack entry, so init
    // runs only when none exists.
    initializer { init() }
}

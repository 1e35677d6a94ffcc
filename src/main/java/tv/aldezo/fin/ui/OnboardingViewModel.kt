/*
 * Keeps the agreement toggle in a state flow, and on acceptance records onboarding as accepted
 * after asking the preferences for a salt.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.aldezo.fin.AppContainer

/** Onboarding state: agreement toggle + persistence of acceptance + ensures salt. */
class OnboardingViewModel(private val container: AppContainer) : ViewModel() {

    private val _agreed = MutableStateFlow(false)
    val agreed: StateFlow<Boolean> = _agreed.asStateFlow()

    fun setAgreed(value: Boolean) { _agreed.value = value }

    /**
     * Runs in viewModelScope, so clearing the ViewModel cancels the work; onDone runs only after
     * both preference calls return.
     */
    fun accept(onDone: () -> Unit) {
        viewModelScope.launch {
            // The lambda supplies a random UUID string, and ensureSalt decides whether to use it.
            container.preferences.ensureSalt { UUID.randomUUID().toString() }
            container.preferences.setOnboardingAccepted(true)
            onDone()
        }
    }
}

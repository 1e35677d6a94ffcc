/*
 * Gives the hidden-device screen magnetometer access, fixed camera-reflection guidance and a
 * checklist whose items all start unchecked. The checklist is a StateFlow of (item, checked)
 * pairs. toggle replaces the whole list, and saveToReport writes whatever list is current at that
 * moment.
 */
package tv.aldezo.fin.ui.privacy

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.reports.ReportRepository
import tv.aldezo.fin.sensors.CameraReflectionHelper
import tv.aldezo.fin.sensors.MagnetometerRepository

class HiddenDeviceViewModel(container: AppContainer) : ViewModel() {

    private val magnetometer = container.magnetometer
    private val reports = container.reportRepository

    val magnetometerAvailable: Boolean get() = magnetometer.available
    fun readings(): Flow<MagnetometerRepository.Reading> = magnetometer.readings()

    /** Static walk-through guidance, surfaced verbatim from the shared helper. */
    val reflectionSteps: List<String> = CameraReflectionHelper.steps
    val caveats: List<String> = CameraReflectionHelper.caveats

    private val _checklist = MutableStateFlow(
        CameraReflectionHelper.manualChecklist.map { it to false },
    )
    val checklist: StateFlow<List<Pair<String, Boolean>>> = _checklist.asStateFlow()

    fun toggle(index: Int) {
        // Builds a new list with only the entry at index flipped, so the StateFlow emits. For
        // example, index 1 on [(a,false),(b,false)] gives [(a,false),(b,true)]. An out-of-range
        // index yields an equal list, so nothing is emitted.
        _checklist.value = _checklist.value.mapIndexed { i, item ->
            if (i == index) item.copy(second = !item.second) else item
        }
    }

    /** Persist the current checklist to the report repository. */
    fun saveToReport() {
        reports.saveHiddenChecklist(_checklist.value)
    }
}

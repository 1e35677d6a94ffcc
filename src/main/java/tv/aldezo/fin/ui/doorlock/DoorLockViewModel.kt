/*
 * Keeps an editable door-lock audit and the risk result scored from it as read-only StateFlows.
 * The result is scored only when compute runs, so later edits through update leave it stale until
 * compute is called again; reset restores a blank audit and clears the result.
 */
package tv.aldezo.fin.ui.doorlock

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.doorlock.DoorLockAudit
import tv.aldezo.fin.doorlock.DoorLockResult
import tv.aldezo.fin.doorlock.DoorLockRiskScorer
import tv.aldezo.fin.reports.ReportRepository

/** Editable audit form + derived score. */
class DoorLockViewModel(container: AppContainer) : ViewModel() {

  private val reports = container.reportRepository

  private val _audit = MutableStateFlow(DoorLockAudit())
  val audit: StateFlow<DoorLockAudit> = _audit.asStateFlow()

  private val _result = MutableStateFlow<DoorLockResult?>(null)
  val result: StateFlow<DoorLockResult?> = _result.asStateFlow()

  fun update(transform: (DoorLockAudit) -> DoorLockAudit) {
    _audit.value = transform(_audit.value)
  }

  fun compute() {
    _result.value = DoorLockRiskScorer.score(_audit.value)
  }

  fun saveToReport() {
    // Does nothing while the result is null, that is before the first compute or after reset.
    _result.value?.let { reports.saveDoorLock(it) }
  }

  fun reset() {
    _audit.value = DoorLockAudit()
    _result.value = null
  }
}

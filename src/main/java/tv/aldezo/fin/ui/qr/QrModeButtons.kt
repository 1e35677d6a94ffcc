/*
 * Draws the two-option Generate/Scan switch inside a single-choice segmented row. Each button is
 * selected only when the mode in uiState matches its own mode. A click only asks the ViewModel to
 * change mode, so the highlight moves once the new state arrives.
 */
package tv.aldezo.fin.ui.qr

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Generate / Scan segmented switch. The ViewModel owns the selected mode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.QrModeButtons(
    vm: QrViewModel,
    uiState: State<QrViewModel.UiState>,
) {
    // Reading uiState.value here recomposes the buttons on every mode change.
    SegmentedButton(
        selected = uiState.value.mode == QrViewModel.Mode.GENERATE,
        onClick = {
            vm.setMode(
                QrViewModel.Mode.GENERATE,
            )
        },
        shape = SegmentedButtonDefaults.itemShape(0, 2),
        label = { Text("Generate") },
    )
    SegmentedButton(
        selected = uiState.value.mode == QrViewModel.Mode.SCAN,
        onClick = {
            vm.setMode(
                QrViewModel.Mode.SCAN,
            )
        },
        shape = SegmentedButtonDefaults.itemShape(1, 2),
        label = { Text("Scan") },
    )
}

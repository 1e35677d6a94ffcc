/*
 * Draws the two mode segments from the current UiState.mode, and each click calls vm.setMode with
 * its own mode.
 */
package tv.aldezo.fin.ui.qr

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Generate / Scan mode segments of the QR Lab screen.
internal class ModeSegmentsContent(
    private val vm: QrViewModel,
    private val stateDelegate: State<QrViewModel.UiState>,
) {
    /**
     * Declared as an extension on the row scope, so it can only be called from inside a
     * single-choice segmented button row.
     */
    @Composable
    operator fun SingleChoiceSegmentedButtonRowScope.invoke() {
        // Reading the State here during composition makes both buttons recompose when the mode
        // changes.
        val mode = stateDelegate.value.mode
        // remember keyed on vm reuses the same click lambda across recompositions and rebuilds it
        // only when vm changes.
        val enterGenerate = remember(vm) { { vm.setMode(QrViewModel.Mode.GENERATE) } }
        // itemShape(0, 2) gives the shape for the first of two segments.
        SegmentedButton(
            selected = mode == QrViewModel.Mode.GENERATE,
            onClick = enterGenerate,
            shape = SegmentedButtonDefaults.itemShape(0, 2),
            label = { Text(qrLabScreenLabelGenerate) },
        )
        // Mode has only GENERATE and SCAN, so exactly one of the two buttons shows as selected.
        val enterScan = remember(vm) { { vm.setMode(QrViewModel.Mode.SCAN) } }
        SegmentedButton(
            selected = mode == QrViewModel.Mode.SCAN,
            onClick = enterScan,
            shape = SegmentedButtonDefaults.itemShape(1, 2),
            label = { Text(qrLabScreenLabelScan) },
        )
    }
}

/*
 * A note-change callback that saves the edited text to the view model under the device's raw
 * address.
 */
package tv.aldezo.fin.ui.ble

import tv.aldezo.fin.ble.BleScanResultModel

internal class BleNoteChangeHandler(
    private val vm: BleViewModel,
    private val device: BleScanResultModel
) : Function1<String, Unit> {
    override fun invoke(note: String) {
        vm.setNote(device.rawAddress, note)
    }
}

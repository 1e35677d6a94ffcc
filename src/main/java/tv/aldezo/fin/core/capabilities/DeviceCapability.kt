/*
 * One probed capability: its id, title, mapped status, detail text and optional note.
 */
package tv.aldezo.fin.core.capabilities

data class DeviceCapability(
    val id: CapabilityId,
    val title: String,
    val status: CapabilityStatus,
    val detail: String,
    val note: String? = null,
)

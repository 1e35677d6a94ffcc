/*
 * Converts raw probe results into a CapabilityStatus by testing presence, then enabled state, then
 * permission, then the limited flag, and the first check that fails decides the status.
 */
package tv.aldezo.fin.core.capabilities

object CapabilityMapper {
    /**
     * A null enabled or permissionGranted means not checked and is skipped; for example, map(true,
     * null, false, true) gives RequiresPermission because permission is tested before limited.
     * This function never returns Unknown.
     */
    fun map(
        present: Boolean,
        enabled: Boolean? = null,
        permissionGranted: Boolean? = null,
        limited: Boolean = false,
    ): CapabilityStatus = when {
        !present -> CapabilityStatus.Unsupported
        enabled == false -> CapabilityStatus.Disabled
        permissionGranted == false -> CapabilityStatus.RequiresPermission
        limited -> CapabilityStatus.Limited
        else -> CapabilityStatus.Available
    }

    /**
     * Only a null input gives Unknown.
     */
    fun mapPermission(granted: Boolean?): CapabilityStatus = when (granted) {
        true -> CapabilityStatus.Available
        false -> CapabilityStatus.RequiresPermission
        null -> CapabilityStatus.Unknown
    }
}

package tv.aldezo.fin.core.capabilities

/**
 * Capability statuses, each with a display label and a severity running from 0 for Available to 5
 * for Unknown; only Available and Limited count as usable.
 */
enum class CapabilityStatus(val label: String, val severity: Int) {
    Available("Available", 0),
    Limited("Limited", 1),
    RequiresPermission("Needs permission", 2),
    Disabled("Disabled", 3),
    Unsupported("Unsupported", 4),
    Unknown("Unknown", 5),
    ;

    val isUsable: Boolean get() = this == Available || this == Limited
}

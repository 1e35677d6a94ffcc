/*
 * Declares an immutable record of a tool's text fields and optional capability.
 */
package tv.aldezo.fin.ui.home

import tv.aldezo.fin.core.capabilities.CapabilityId

/**
 * As a data class, equality compares all six fields, including the nullable capabilityId.
 */
internal data class Tool(
    val name: String,
    val route: String,
    val capabilityId: CapabilityId?,
    val does: String,
    val cannot: String,
    val permissions: String,
)

package tv.aldezo.fin.doorlock

/**
 * Rule-based score for two dimensions:
 *
 *  - [digitalRisk]: quality/exposure of the electronic access layer.
 *  - [physicalRisk]: resistance to brute-force / kick / hidden-key access.
 */
data class DoorLockResult(
    val digitalRisk: RiskLevel,
    val physicalRisk: RiskLevel,
    val digitalExplanation: String,
    val physicalExplanation: String,
    val recommendations: List<String>,
)

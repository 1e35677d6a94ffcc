/*
 * Per-dimension rating with a display label; the scorer returns UNKNOWN when no answer was
 * assessed.
 */
package tv.aldezo.fin.doorlock

enum class RiskLevel(val label: String) {
    LOW("Low"),
    MEDIUM("Medium"),
    HIGH("High"),
    UNKNOWN("Unknown"),
}

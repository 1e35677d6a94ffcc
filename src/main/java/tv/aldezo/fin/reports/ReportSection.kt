/*
 * Models one titled report section whose three lists all default to empty.
 */
package tv.aldezo.fin.reports

/** One section of the report. */
data class ReportSection(
    val heading: String,
    val lines: List<ReportLine> = emptyList(),
    val notes: List<String> = emptyList(),
    val recommendations: List<String> = emptyList(),
) {
    /**
     * Ignores heading; true only when all three lists are empty.
     */
    val isEmpty: Boolean get() = lines.isEmpty() && notes.isEmpty() && recommendations.isEmpty()
}

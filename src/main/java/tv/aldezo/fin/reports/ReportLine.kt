package tv.aldezo.fin.reports

/** A single labelled value in a report. */
data class ReportLine(
    val key: String,
    val value: String,
    /** Whether [value] is a redacted representation. */
    val redacted: Boolean = false,
)

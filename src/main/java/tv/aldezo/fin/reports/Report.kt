package tv.aldezo.fin.reports

/** A complete, exportable report. */
data class Report(
    val title: String,
    val generatedAtLabel: String,
    /** Whether raw identifiers are included; the exporters echo this. */
    val includesRawIdentifiers: Boolean,
    val sections: List<ReportSection>,
) {
    /**
     * True also when there are no sections, since all on an empty list is true.
     */
    val isEmpty: Boolean get() = sections.all { it.isEmpty }
}

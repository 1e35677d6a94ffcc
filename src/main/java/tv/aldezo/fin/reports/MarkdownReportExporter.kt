/*
 * Renders a Report as Markdown. It writes a title heading, the generation label and a notice
 * chosen by includesRawIdentifiers. Then it writes either a placeholder, when the report is empty,
 * or each non-empty section with a field table, italic notes and a recommendations list. Cell and
 * list text passes through escape.
 */
package tv.aldezo.fin.reports

/** Renders a [Report] as human-readable Markdown. Pure and dependency-free. */
object MarkdownReportExporter {
    fun export(report: Report): String {
        val sb = StringBuilder()
        sb.appendLine("# ${report.title}")
        sb.appendLine()
        sb.appendLine("_Generated: ${report.generatedAtLabel}_")
        sb.appendLine()
        sb.appendLine(
            if (report.includesRawIdentifiers) {
                "> ⚠️ This report INCLUDES raw identifiers. Handle and share carefully."
            } else {
                "> 🔒 Identifiers in this report are redacted."
            },
        )
        sb.appendLine()

        // isEmpty is true when every section is empty, which includes a report with no sections.
        if (report.isEmpty) {
            sb.appendLine("_No data has been collected yet._")
        } else {
            for (section in report.sections) {
                if (section.isEmpty) continue
                sb.appendLine("## ${section.heading}")
                sb.appendLine()
                if (section.lines.isNotEmpty()) {
                    sb.appendLine("| Field | Value |")
                    sb.appendLine("| --- | --- |")
                    for (line in section.lines) {
                        // The lock marks redacted values and sits after the escaped value, inside
                        // the same cell.
                        val tag = if (line.redacted) " 🔒" else ""
                        sb.appendLine("| ${escape(line.key)} | ${escape(line.value)}$tag |")
                    }
                    sb.appendLine()
                }
                if (section.notes.isNotEmpty()) {
                    for (n in section.notes) sb.appendLine("- _${escape(n)}_")
                    sb.appendLine()
                }
                if (section.recommendations.isNotEmpty()) {
                    sb.appendLine("**Recommendations:**")
                    sb.appendLine()
                    for (r in section.recommendations) sb.appendLine("- ${escape(r)}")
                    sb.appendLine()
                }
            }
        }
        // Each block ends with a blank line. trimEnd removes the trailing blank lines, and exactly
        // one final newline is added.
        return sb.toString().trimEnd() + "\n"
    }

    /**
     * Pipes are escaped so they cannot split table cells. Newlines become spaces so a row or list
     * item stays on one line.
     */
    private fun escape(s: String): String = s.replace("|", "\\|").replace("\n", " ")
}

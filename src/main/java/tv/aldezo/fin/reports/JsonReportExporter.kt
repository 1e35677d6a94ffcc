/*
 * Builds JSON text for a Report by hand. export writes the title, generation label and
 * raw-identifier flag, then one object per kept section holding its lines, notes and
 * recommendations. Every string value goes through str for quoting and escaping, and string lists
 * go through arr. Booleans are appended unquoted, as JSON literals.
 */
package tv.aldezo.fin.reports

/** Serializes a [Report] to JSON without external dependencies. */
object JsonReportExporter {
    fun export(report: Report): String {
        val sb = StringBuilder()
        sb.append("{")
        sb.append("\"title\":").append(str(report.title)).append(",")
        sb.append("\"generatedAt\":").append(str(report.generatedAtLabel)).append(",")
        sb.append("\"includesRawIdentifiers\":").append(report.includesRawIdentifiers).append(",")
        sb.append("\"sections\":[")
        // Empty sections are filtered out before the loop, so i counts only kept sections and the
        // comma logic below stays correct.
        val sections = report.sections.filterNot { it.isEmpty }
        // Commas go before every element but the first, so no trailing comma appears.
        sections.forEachIndexed { i, section ->
            if (i > 0) sb.append(",")
            sb.append("{")
            sb.append("\"heading\":").append(str(section.heading)).append(",")
            sb.append("\"lines\":[")
            section.lines.forEachIndexed { j, line ->
                if (j > 0) sb.append(",")
                sb.append("{")
                sb.append("\"key\":").append(str(line.key)).append(",")
                sb.append("\"value\":").append(str(line.value)).append(",")
                sb.append("\"redacted\":").append(line.redacted)
                sb.append("}")
            }
            sb.append("],")
            sb.append("\"notes\":").append(arr(section.notes)).append(",")
            sb.append("\"recommendations\":").append(arr(section.recommendations))
            sb.append("}")
        }
        sb.append("]}")
        return sb.toString()
    }

    /**
     * An empty list yields "[]". Each item is quoted and escaped by str.
     */
    private fun arr(items: List<String>): String = items.joinToString(prefix = "[", postfix = "]") { str(it) }

    private fun str(s: String): String {
        val sb = StringBuilder("\"")
        for (ch in s) {
            when (ch) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                else -> if (ch < ' ') sb.append(String.format("\\u%04x", ch.code)) else sb.append(ch)
            }
        }
        sb.append('"')
        return sb.toString()
    }
}

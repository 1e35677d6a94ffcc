package tv.aldezo.fin.doorlock

/**
 * Tri-state answer for audit questions. Scoring never raises risk for
 * [UNKNOWN]; an unknown answer is simply not counted as assessed.
 */
enum class YesNoUnknown {
    /**
     * For most controls YES counts as assessed with no risk, but shared PINs, hidden spare keys
     * and tailgating add risk on YES.
     */
    YES,
    NO,
    UNKNOWN,
}

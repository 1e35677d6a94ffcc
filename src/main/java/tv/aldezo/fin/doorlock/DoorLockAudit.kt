package tv.aldezo.fin.doorlock

/** Raw answers entered by the user. Null/UNKNOWN means "not answered". */
data class DoorLockAudit(
    val lockKind: LockKind? = null,

    // Credentials & lock
    val usesCardsOrFobs: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val cardTech: CardTech = CardTech.UNKNOWN,
    val canRevokeLostCredentials: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val guestCredentialsTimeLimited: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val hasAuditLogs: YesNoUnknown = YesNoUnknown.UNKNOWN,

    // Smart-lock specifics
    val usesEncryptedCredentials: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val sharedPins: YesNoUnknown = YesNoUnknown.UNKNOWN,

    // Deadbolt
    val hasDeadbolt: YesNoUnknown = YesNoUnknown.UNKNOWN,

    // Physical hardening
    val reinforcedStrikePlate: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val threeInchScrews: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val doorCore: DoorCore = DoorCore.UNKNOWN,

    // Surroundings
    val nearbyWindows: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val exteriorLighting: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val hasCamera: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val spareKeyHiddenOutside: YesNoUnknown = YesNoUnknown.UNKNOWN,
    val tailgatingRisk: YesNoUnknown = YesNoUnknown.UNKNOWN,
)

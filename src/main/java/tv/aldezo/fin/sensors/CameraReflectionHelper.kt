package tv.aldezo.fin.sensors

/**
 * Guides a manual hunt for lens reflections (a quick "glint hunt") using the
 * phone's own flashlight. This is honest guidance: phones cannot reliably see
 * hidden cameras from the inside, especially infrared-only devices (most phone
 * cameras actively filter infrared out of your view).
 */
object CameraReflectionHelper {

    /**
     * Listed in the order they should be carried out, since the flashlight only shows a glint once
     * the room is dim.
     */
    val steps: List<String> = listOf(
        "Dim the room as much as possible.",
        "Turn on the flashlight and hold the phone near your eye, looking just past the light.",
        "Slowly pan across shelves, smoke detectors, vents, mirrors, and decor.",
        "Watch for a small bright pinpoint glint that reappears from the same spot as you move.",
        "Inspect anything with an unexplained lens-like reflection up close.",
    )

    /**
     * Kept apart from the steps so the limits of this method can be shown beside them and not lost
     * inside the procedure.
     */
    val caveats: List<String> = listOf(
        "This is not a guaranteed spy-camera detector.",
        "Many shiny objects (screws, glass, plastic) also reflect light.",
        "Phone cameras often filter infrared, so IR-only devices may be invisible.",
        "Cross-check with the BLE and Wi-Fi tools, and a careful manual inspection.",
    )

    /**
     * Places to examine by hand, covering what a reflection check cannot catch, such as
     * infrared-only devices.
     */
    val manualChecklist: List<String> = listOf(
        "Smoke/CO detectors positioned to view a bed or desk",
        "Air purifiers, clocks, speakers, and chargers with extra holes",
        "Mirrors that feel recessed or two-way",
        "Wall outlets or USB chargers that are warm or oddly placed",
        "New or out-of-place objects facing private areas",
        "Cables that don't go anywhere obvious",
    )
}

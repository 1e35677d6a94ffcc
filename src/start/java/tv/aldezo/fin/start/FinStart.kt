/*
 * The start: runs Fin in its host here, Robolectric, as Android would run it — MainActivity built
 * with FinApplication from the merged manifest — then prints every text the screen shows after
 * each step. Not a test: the README's test command does not run it.
 *
 * Arguments, in order: an optional link (https://fin.aldezo.tv/learn/<id>, fin://report, …) to
 * start with, then steps: `check` ticks the first checkbox, `tap:<text>` taps the node showing
 * that text, `grant:<PERMISSION>` grants a permission as the user would, `restart` starts the
 * app again in the same app data. Where native graphics load
 * (x86-64), the last screen is also written to target/fin-start.png.
 */
package tv.aldezo.fin.start

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.aldezo.fin.MainActivity
import tv.aldezo.fin.app
import tv.aldezo.fin.launchFin
import tv.aldezo.fin.tap

@RunWith(RobolectricTestRunner::class)
class FinStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val args = System.getProperty("fin.args").orEmpty().split(' ').filter { it.isNotBlank() }
        val link = args.firstOrNull()?.takeIf { "://" in it }
        var scenario = launchFin(link)
        show("start" + (link?.let { " with $it" } ?: ""))
        for (step in args.drop(if (link != null) 1 else 0)) {
            when {
                step == "check" -> compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
                step.startsWith("tap:") -> compose.tap(step.removePrefix("tap:").replace('_', ' '))
                // The user's answer to a permission request, e.g. grant:CAMERA.
                step.startsWith("grant:") -> shadowOf(app).grantPermissions("android.permission." + step.removePrefix("grant:"))
                step == "restart" -> {
                    scenario.close()
                    scenario = launchFin(keepData = true)
                }
                else -> error("Unknown step: $step")
            }
            show(step)
        }
        if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) scenario.onActivity(::screenshot)
    }

    /** Prints the texts of every node on screen, in tree order, once they stay the same for 3 s (at most 15 s). */
    private fun show(after: String) {
        var texts = texts()
        // Stored values, a tag exchange or a camera frame arrive on background threads, which on a
        // busy machine take seconds, so the screen may still change after idle.
        var sameSince = System.nanoTime()
        val giveUpAt = sameSince + 15_000_000_000
        while (System.nanoTime() - sameSince < 3_000_000_000 && System.nanoTime() < giveUpAt) {
            Thread.sleep(250)
            val now = texts()
            if (now != texts) sameSince = System.nanoTime()
            texts = now
        }
        println("== screen after: $after")
        texts.forEach { println("  $it") }
    }

    private fun texts(): List<String> {
        compose.waitForIdle()
        val out = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            node.children.forEach(::collect)
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::collect)
        return out
    }

    private fun screenshot(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, bitmap, { result ->
            if (result == PixelCopy.SUCCESS) {
                File("target/fin-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== screenshot: target/fin-start.png")
            }
        }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            if (args.isNotEmpty()) System.setProperty("fin.args", args.joinToString(" "))
            // Native graphics give real pixels for the screenshot; their libraries exist for x86-64.
            if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
            val result = JUnitCore.runClasses(FinStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

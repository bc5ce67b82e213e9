/*
 * Starts the app under Robolectric with native graphics and waits until the first screen shows
 * text. It prints those texts, then draws the activity's decor view into a bitmap and writes it as
 * a PNG. The rule chain sets the order: the start-up provider is created before the compose rule
 * launches MainActivity.
 */
package com.example.agripredict

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import androidx.startup.InitializationProvider
import org.junit.Rule
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Launcher, not a test: starts AgriPredictApplication and MainActivity under Robolectric as Android
 * does, prints the texts of the first screen and saves a screenshot of it.
 * Run with `mvn -B test -Dtest=StartApp` (output file: -Dagripredict.screenshot=..., default
 * target/agripredict-start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    val compose = createAndroidComposeRule<MainActivity>()

    /** Robolectric starts no manifest provider by itself: the start-up one is set up first. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.agripredict.androidx-startup")
        // The provider is set up when the rule is applied, before base is evaluated. The test
        // statement passes through unchanged.
        base
    }.around(compose)

    @Test
    fun start() {
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // This waits up to 10 s for any node with text. It searches the unmerged tree so that text
        // inside merged nodes such as buttons still counts.
        compose.waitUntil(10_000) { compose.onAllNodes(texts, true).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        println("=== Premier écran ===")
        compose.onAllNodes(texts, true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }
        val file = File(System.getProperty("agripredict.screenshot") ?: "target/agripredict-start.png")
        compose.runOnUiThread {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Creating the parent directory lets the default target path work even when the folder
            // does not exist yet.
            file.absoluteFile.parentFile?.mkdirs()
            // PNG is lossless, so the quality value of 100 does not change the output.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Capture d'écran : ${file.absolutePath}")
    }
}

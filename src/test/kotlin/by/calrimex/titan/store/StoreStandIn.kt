/*
 * Test helpers shared by the test classes: a JUnit resource that runs StoreServer in a child JVM,
 * a resource that sets up the Robolectric device, and compose rule extensions for waiting, finding
 * parts of a row and resuming. Each StoreStandIn copies the server's folder into a fresh temp
 * directory in before, so a test's changes touch only that copy, and it kills the process in
 * after. Tests order these rules so the server and the device are ready before the activity
 * starts.
 */
package by.calrimex.titan.store

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import by.calrimex.titan.store.domain.Updater
import java.io.File
import java.nio.file.Files
import java.util.Collections
import kotlin.concurrent.thread
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The store stand-in of stubs/store, run as its own process on the given addresses (none: every mirror is down),
 * given the app's own token, for each test. It serves its own copy of the catalogue, which a test may change.
 */
class StoreStandIn(private vararg val addresses: String) : ExternalResource() {
    /**
     * Set by start. A second start replaces it, so after and pause act only on the latest process.
     */
    private var process: Process? = null

    /** The stand-in's copy of stubs/store: it reads these files at each request. */
    val catalogue: File = Files.createTempDirectory("store").toFile()

    /** The lines that the stand-in printed, one per request: host, request and answer. */
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** How many lists the stand-in has answered. */
    val listsAnswered get() = log.count { "/v2/list" in it && it.endsWith(" 200") }

    public override fun before() {
        // The copy is made before start, because the server loads store.p12 from this copy when it
        // begins.
        folder.copyRecursively(catalogue, overwrite = true)
        start(*addresses)
    }

    fun start(vararg addresses: String) {
        // Reads Updater's private static TOKEN by reflection, so the server requires exactly the
        // token the app sends; renaming that field makes this line throw.
        val token = Updater::class.java.getDeclaredField("TOKEN").apply { isAccessible = true }.get(null)
        // Runs StoreServer.java in source-file mode with the current JVM. Its arguments are the
        // copy's folder, the token and then the addresses.
        val server = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, File(folder, "StoreServer.java").path,
            catalogue.path, "$token", *addresses
        ).redirectErrorStream(true).start()
        val output = server.inputStream.bufferedReader()
        val first = output.readLine()
        // The server prints its listening line only after binding every address. Any other first
        // line, such as a bind error, fails here and shows the whole output.
        check(first?.startsWith("listening") == true) { "$first\n${output.readText()}" }
        // A daemon thread keeps moving the server's lines into log, so the pipe never fills, and
        // the thread does not keep the JVM alive.
        thread(isDaemon = true) { output.forEachLine { log += it } }
        process = server
    }

    public override fun after() {
        // Kills the process and waits for it, so the addresses are free when a later start binds
        // them; with no process it does nothing.
        process?.destroyForcibly()
        process?.waitFor()
    }

    /** A paused stand-in takes connections and answers nothing until it goes on. */
    fun pause(paused: Boolean) {
        // Sends SIGSTOP or SIGCONT to the process through the kill command. It needs a started
        // process, or the !! throws.
        ProcessBuilder("kill", if (paused) "-STOP" else "-CONT", "${process!!.pid()}").start().waitFor()
    }

    companion object {
        const val MIRROR_A = "127.0.77.2"
        const val MIRROR_B = "127.0.77.3"
        const val DEV = "127.0.77.4"
        /**
         * Comes from the store.dir system property. The folder must hold StoreServer.java,
         * catalogue.json, files, icons and store.p12.
         */
        val folder = File(System.getProperty("store.dir"))
    }
}

/** The device as the app finds it when it starts: its install right, and the packages installed beside it. */
fun deviceRule(canInstall: Boolean, vararg installed: Pair<String, Long>) = object : ExternalResource() {
    override fun before() {
        // FileProvider keeps the folders of the first test's device; this test's device has folders of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.setCanRequestPackageInstalls(canInstall)
        // Each pair is a package name and its long version code.
        for ((name, version) in installed) packages.installPackage(PackageInfo().apply {
            packageName = name
            longVersionCode = version
            applicationInfo = ApplicationInfo().apply { packageName = name }
        })
    }
}

/** Waits until the condition holds, running the main looper: what the app's other threads post gets there. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(20_000) {
    // Each poll first runs the main looper, so work posted from other threads runs while the test
    // waits. The condition has 20 seconds to hold.
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

/**
 * Matches the whole text exactly, so a longer text that contains it does not count.
 */
fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** A part of an app's row: its icon (-1), or its button (1), null when the node after the text isn't right of it. */
fun ComposeTestRule.rowPart(name: String, offset: Int): SemanticsNodeInteraction? {
    // The name must be clickable, and exactly one node must match, otherwise fetchSemanticsNode
    // throws.
    val text = onNode(hasText(name) and hasClickAction()).fetchSemanticsNode()
    val row = text.parent!!.children
    // Neighbors are found by offset from the name's index among its parent's children; an index
    // out of range gives null.
    val part = row.getOrNull(row.indexOfFirst { it.id == text.id } + offset)
    // A positive offset also needs the node to start further right than the name, so a row whose
    // next node is not to its right gives null, as StartTest expects for Mail.
    return part?.takeIf { offset < 0 || it.boundsInRoot.left > text.boundsInRoot.left }
        ?.let { found -> onNode(SemanticsMatcher("part of $name's row") { it.id == found.id }) }
}

/** Pauses and resumes the activity, as leaving the app and coming back does. */
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.resume() {
    // Going down to STARTED runs onPause, and coming back to RESUMED runs onResume. The tests use
    // it to make the app act on resume, such as asking for the list again.
    activityRule.scenario.moveToState(Lifecycle.State.STARTED)
    activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
}

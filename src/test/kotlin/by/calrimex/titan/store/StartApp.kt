/*
 * Waits on the application-wide model: either a list or a message dialog shows that the first
 * request has ended, whichever way it went. It then captures the screen by drawing the activity's
 * decor view into a bitmap, and walks every root semantics node, one per window, collecting the
 * texts depth first.
 */
package by.calrimex.titan.store

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test: runs the app under Robolectric as a launcher tap would (TitanApplication from the
 * manifest, then MainActivity with the MAIN/LAUNCHER intent), with the store stand-in up on the addresses of
 * -Dstore.up (both mirrors unless given), until its first list request has ended; then writes target/screen.png
 * of the main window and prints the texts that each window shows, and the stand-in's requests.
 *
 *   mvn test -Dtest=StartApp [-Dstore.up=127.0.77.3]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Without -Dstore.up, both mirror addresses are used; with it, the addresses given, separated
     * by single spaces.
     */
    @get:Rule(order = 0)
    val store = StoreStandIn(*System.getProperty("store.up", "${StoreStandIn.MIRROR_A} ${StoreStandIn.MIRROR_B}").split(" ").toTypedArray())

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val model = TitanApplication.instance.applicationModel
        // Either condition ends the wait, so a run with every mirror down still goes on to the
        // capture.
        compose.waitFor { model.appList.value != null || model.showMessageDialog.value == true }
        // Time for the image loader's threads to bring the icons to the screen.
        repeat(10) {
            Thread.sleep(100)
            compose.waitFor { true }
        }
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        // The bitmap has the decor view's own size. Native graphics mode is what makes draw put
        // real pixels into it.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        File("screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${File("screen.png").absolutePath}")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEachIndexed { index, root ->
            println("window $index: " + texts(root).joinToString(" | "))
        }
        store.log.forEach { println("store: $it") }
    }

    /**
     * The node's own texts come first, then its children's texts in order, so each window prints
     * from the top of its tree down.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}

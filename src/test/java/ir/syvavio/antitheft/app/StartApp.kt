package ir.syvavio.antitheft.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the launcher would (Robolectric is the phone), prints what the screen shows at
 * each stop and saves a screenshot of each under target/screens. Run it with the README's start
 * command; the normal test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun show(name: String) {
        compose.waitForIdle()
        println("=== $name\n" + compose.onRoot().printToString(maxDepth = 100))
        val view = compose.activity.window.decorView
        // createBitmap throws on a zero width or height, so the layout must have run; the
        // waitForIdle above allows for that.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative, so target/screens is created under the test run's working
        // directory.
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    @Test
    fun start() {
        // 1500 ms lands inside the splash. The 3000 ms after that passes the 2500 ms point by
        // which AppStartTest expects the next screen.
        compose.mainClock.advanceTimeBy(1500)
        show("1-splash")
        compose.mainClock.advanceTimeBy(3000)
        show("2-after-splash")
    }
}

package cc.pribetia.spritz

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.backend.SampleData
import java.io.File

/**
 * Starts the program for the README (not part of the test run): the stand-in backend with the
 * sample data in stubs/backend/sample, and MainActivity under Robolectric pointed at it. Prints
 * what the first screen shows and saves it as target/first-screen.png. With
 * -Dspritz.user=<email> -Dspritz.password=<password> it logs in first and shows the dashboard.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h900dp")
class AppLauncher : AppTest() {
    private val sample = File("stubs/backend/sample")

    override fun readings() = SampleData.readings(File(sample, "readings.csv").readText())
    override fun assets() = SampleData.assets(File(sample, "assets.json").readText())

    @Test
    fun start() {
        backend.users.putAll(SampleData.users(File(sample, "users.csv").readText()))
        val activity = launch()
        waitForText("ACCEDI")
        val user = System.getProperty("spritz.user")
        if (user != null) {
            type(0, user)
            type(1, System.getProperty("spritz.password").orEmpty())
            click("ACCEDI")
            waitFor("the dashboard's readings") { shows("Dati Stazione Meteo") && !shows("--%") }
            settle(3000)
        }
        println("First screen shows:\n" + texts().joinToString("\n") { "  $it" })
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/first-screen.png")
    }
}

package cc.pribetia.spritz

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ShellTest : AppTest() {
    @Test
    fun startWithoutTokenShowsLogin() {
        launch()
        waitForText("Accedi")
        assertNull(prefs().getString("accessToken", null))
        assertEquals("/login", prefs().getString("currentUrl", null))
    }
}

/*
 * Launches MainActivity at phone width and checks the start-up path and the app shell. That covers
 * whether stored tokens lead to a refresh or to login, the login and registration forms, the side
 * menu and logout. Pages are recognised by a text they show and by the "currentUrl" preference,
 * which holds the route on screen. backend.calls records each path the app requests.
 */
package cc.pribetia.spritz

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The app's start and shell, from MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ShellTest : AppTest() {

    @Test
    fun startWithoutTokenShowsLoginWithoutRequests() {
        // With no tokens stored, the app goes to login without contacting the backend at all.
        launch()
        waitForText("ACCEDI")
        assertEquals("/login", prefs().getString("currentUrl", null))
        assertTrue(backend.calls.isEmpty())
    }

    @Test
    fun startWithTokensRefreshesThemAndOpensTheStoredPage() {
        // Tokens from a real login plus a stored route, /lca, which the start must reopen after
        // refreshing.
        loggedIn("/lca")
        val oldRefresh = prefs().getString("refreshToken", null)
        launch()
        waitForText("Cambiamento climatico")
        assertTrue("/api/token/refresh/" in backend.calls)
        // The refresh rotates the pair, so the stored refresh token must have been replaced.
        assertNotEquals(oldRefresh, prefs().getString("refreshToken", null))
    }

    @Test
    fun theSplashShowsWhileTheRefreshIsPending() {
        // Any stored pair starts a refresh. The socket below listens on a free port (0) with a
        // backlog of 1 and never answers, so the refresh stays pending. Its base URL replaces the
        // one set in startBackend.
        prefs().edit().putString("accessToken", "a").putString("refreshToken", "r").commit()
        // A server that takes the connection and never answers.
        java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("spritz.baseUrl", "http://127.0.0.1:${silent.localPort}/")
            launch()
            settle()
            // The splash is recognised by its spinner, a node carrying progress-bar range info.
            assertTrue("splash spinner", nodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null })
            assertFalse(shows("ACCEDI"))
        }
    }

    @Test
    fun aRefusedRefreshLeadsToLogin() {
        // The backend knows no refresh token "unknown", so the refresh is refused and the app
        // falls back to login.
        prefs().edit().putString("accessToken", "stale").putString("refreshToken", "unknown").commit()
        launch()
        waitForText("ACCEDI")
        assertEquals("/login", prefs().getString("currentUrl", null))
    }

    @Test
    fun loginStoresTokensAndOpensTheDashboard() {
        launch()
        waitForText("ACCEDI")
        // Fields are indexed in screen order: 0 is the email, 1 the password.
        type(0, USER)
        type(1, PASSWORD)
        click("ACCEDI")
        waitForText("Dati Stazione Meteo")
        // The stored username is the email typed in.
        assertEquals(USER, prefs().getString("username", null))
        assertTrue(prefs().getString("accessToken", null) != null)
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndKeepsTheForm() {
        launch()
        waitForText("ACCEDI")
        type(0, USER)
        type(1, "wrong")
        click("ACCEDI")
        waitFor("the error message") { ShadowToast.getTextOfLatestToast() == "Errore! Controlla le tue credenziali e riprova." }
        assertTrue(shows("ACCEDI"))
        // A failed login stores no token.
        assertNull(prefs().getString("accessToken", null))
    }

    @Test
    @Config(qualifiers = "w700dp-h891dp")
    fun registerFromLoginAtMediumWidthThenBackToLogin() {
        // At 700dp the login screen offers the Registrati link used here.
        launch()
        waitForText("Registrati")
        click("Registrati")
        waitForText("Inserisci i tuoi dati.")
        type(0, "luca@farm.test")
        type(1, "Luca")
        type(2, "pw")
        click("REGISTRATI")
        waitForText("Registrazione avvenuta con successo")
        // The backend now maps the new email to its first name and password.
        assertEquals("Luca" to "pw", backend.users["luca@farm.test"])
        click("Accedi")
        waitForText("ACCEDI")
    }

    @Test
    fun aTakenEmailShowsTheRegistrationError() {
        launch()
        waitForText("Registrati")
        click("Registrati")
        waitForText("Inserisci i tuoi dati.")
        // startBackend already registers USER, so this registration fails.
        type(0, USER)
        type(1, "Anna")
        type(2, "other")
        click("REGISTRATI")
        waitFor("the error message") { ShadowToast.getTextOfLatestToast() == "Errore durante la registrazione. Riprova." }
        assertFalse(shows("Registrazione avvenuta con successo"))
    }

    @Test
    fun sideMenuOpensEachPageAndTheSidebarToggles() {
        loggedIn()
        launch()
        waitForText("Dati Stazione Meteo")
        // On a phone the menu starts closed; the header's menu icon opens it.
        assertFalse(shows("Storici e grafici"))
        // The menu icon is found as a clickable node with an empty description.
        clickMenuIcon()
        assertTrue(shows("Storici e grafici"))
        click("Modelli LCA")
        waitForText("Cambiamento climatico")
        // Each impact card explains its own category: only the climate card names the GWP100.
        assertEquals(1, texts().count { it.contains("GWP100") })
        assertEquals("/lca", prefs().getString("currentUrl", null))
        for ((item, page) in listOf("Campi e sensori" to "/fields", "Storici e grafici" to "/data", "Dashboard" to "/dashboard")) {
            clickMenuIcon()
            click(item)
            // Each page is confirmed by the stored route rather than by its content.
            waitFor(page) { prefs().getString("currentUrl", null) == page }
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h900dp")
    fun theHeaderButtonOpensAddAutomation() {
        // At 1280dp the header shows the Imposta automazione button.
        loggedIn()
        launch()
        waitForText("Dati Stazione Meteo")
        click("Imposta automazione")
        waitForText("Irrigazione automatizzata")
        assertEquals("/add-automation", prefs().getString("currentUrl", null))
    }

    @Test
    fun logoutClearsThePreferencesAndANewStartShowsLogin() {
        loggedIn()
        launch()
        waitForText("Dati Stazione Meteo")
        clickMenuIcon()
        click("LOG OUT")
        waitForText("ACCEDI")
        // Logout removes both the tokens and the username from the preferences.
        assertNull(prefs().getString("accessToken", null))
        assertNull(prefs().getString("username", null))
        // A second launch in the same test finds no token, so it opens login rather than the
        // dashboard.
        launch()
        waitForText("ACCEDI")
    }
}

/*
 * UI tests of the new-rule page, at a wide and a narrow window width. Each test opens MainActivity
 * on /add-automation as a logged-in user, fills the form through AppTest's helpers, and checks
 * what the backend stored or received. The last test skips the UI and drives
 * AddAutomationViewModel taken from Koin.
 */
package cc.pribetia.spritz

import cc.pribetia.spritz.feature.automation.AddAutomationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The new-rule page, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h900dp")
class AutomationTest : AppTest() {
    private fun open() {
        // The route is set before launch so the activity opens straight on the page. "Salva"
        // appearing means the form has rendered.
        loggedIn("/add-automation")
        launch()
        waitForText("Salva")
    }

    @Test
    fun aNewRuleIsCreatedAndShowsUnderItsFieldInFields() {
        open()
        openField("Seleziona il campo")
        click("Campo C")
        typeInto("Min", "35")
        typeInto("Max", "48")
        openField("Seleziona il momento")
        click("Solo la notte")
        openField("Seleziona la profondità del sensore")
        click("20-30cm")
        click("Salva")
        waitForText("Automazione creata con successo")
        // single() fails unless exactly one rule was stored, so a duplicate create would also fail
        // the test.
        val rule = backend.rules.values.single()
        // The times are never touched, so 08:00:00 and 20:00:00 are the form's starting values.
        // The choice "Solo la notte" is stored as night.
        assertEquals(listOf("C", "night", "20-30cm", "08:00:00", "20:00:00"),
            listOf(rule.field, rule.irrigationTime, rule.sensorDepth, rule.openHour, rule.closeHour))
        assertEquals(35.0 to 48.0, rule.minHumidity to rule.maxHumidity)
        // The side menu leads to Fields, where the rule is listed under Campo C.
        click("Campi e sensori")
        waitForText("Solo la notte")
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theNarrowLayoutOpensAndItsTimeDialogConfirms() {
        open()
        openField("08:00")
        click("Conferma")
        // Confirming closes the time dialog and leaves the end time at 20:00.
        assertFalse(shows("Conferma"))
        assertTrue(shows("20:00"))
    }

    @Test
    fun anIncompleteFormIsRefusedWithoutARequest() {
        open()
        typeInto("Min", "35")
        click("Salva")
        waitForText("Errore, assicurati di compilare tutti i campi")
        // backend.calls records request paths, so the missing path shows that the form's own check
        // stopped the save.
        assertFalse("/api/irrigation-rules/create/" in backend.calls)
    }

    @Test
    fun humidityInputIsFiltered() {
        open()
        // Traced through: 1 and 2 kept, the comma turned into a dot, 5 kept, the letter dropped,
        // the second dot dropped, 3 kept, giving 12.53.
        typeInto("Min", "12,5a.3")
        assertTrue(shows("12.53"))
        // 150 shows as 100, so the maximum is capped at 100.
        typeInto("Max", "150")
        assertTrue(shows("100"))
    }

    @Test
    fun aRefusalOfTheServerShowsTheSameText() {
        loggedIn()
        val model = GlobalContext.get().get<AddAutomationViewModel>()
        // A blank field passes the form's check, and the server refuses it (400).
        model.onFieldChanged(" ")
        model.onMinHumidityChanged("30")
        model.onMaxHumidityChanged("40")
        model.onIrrigationTimeChanged("Qualsiasi orario")
        model.onSensorDepthChanged("0-10cm")
        model.createIrrigationRule(8, 0, 20, 0)
        waitFor("the refusal") { model.uiState.value.errorMessage != null }
        assertEquals("Errore, assicurati di compilare tutti i campi", model.uiState.value.errorMessage)
        // The error text is the same as the local check's, but this time the create request did
        // reach the server.
        assertTrue("/api/irrigation-rules/create/" in backend.calls)
    }
}

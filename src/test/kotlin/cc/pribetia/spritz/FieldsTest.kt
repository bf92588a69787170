/*
 * Drives MainActivity on the fields page in a wide window, against a backend whose readings are
 * timed relative to now. It checks the figures, charts, filters and irrigation rules the page
 * shows. open() stores tokens for /fields, launches, and waits until Campo A's last-hour
 * temperature appears. The filter test instead drives FieldSensorViewModel from Koin without an
 * activity. Rules are put straight into backend.rules. backend.queries records the sensor key and
 * range start of each request.
 */
package cc.pribetia.spritz

import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.fieldsensor.FieldSensorViewModel
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.backend.Reading
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Fields and sensors with their irrigation rules, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h900dp")
class FieldsTest : AppTest() {
    /**
     * Captured once when the test class is built, so every reading's age is measured from the same
     * instant.
     */
    private val now = Instant.now()
    /**
     * Yesterday in UTC, the day the daily filter is expected to query.
     */
    private val yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1)

    /**
     * Campo A has two readings per sensor, 40 and 10 minutes old, so the last hour averages them
     * to 18.5, 33.0 and 420.0. Campo B has one temperature 30 minutes old (21.0) and one from
     * yesterday at 09:00 UTC (16.0), outside the last hour.
     */
    override fun readings(): List<Reading> {
        val ago = { minutes: Long -> now.minus(Duration.ofMinutes(minutes)) }
        val a = Device.CAMPO_1.akenzaId
        val b = Device.CAMPO_2.akenzaId
        return listOf(
            Reading(a, "soilTemperature", ago(40), 18.0), Reading(a, "soilTemperature", ago(10), 19.0),
            Reading(a, "soilHumidity", ago(40), 31.0), Reading(a, "soilHumidity", ago(10), 35.0),
            Reading(a, "soilConductivity", ago(40), 410.0), Reading(a, "soilConductivity", ago(10), 430.0),
            Reading(b, "soilTemperature", ago(30), 21.0),
            Reading(b, "soilTemperature", yesterday.atTime(9, 0).toInstant(ZoneOffset.UTC), 16.0),
        )
    }

    /**
     * Only the id, field and time of day vary; the last argument appears in the list as 01/12/2026
     * 08:30.
     */
    private fun rule(id: Int, field: String, time: String) =
        IrrigationRule(id, USER, field, 30.0, 45.0, time, false, "08:00:00", "20:00:00", "30-40cm", "2026-12-01T08:30:00Z")

    private fun open() {
        loggedIn("/fields")
        launch()
        waitFor("the fields' values") { shows("18.5") }
    }

    @Test
    fun fieldsShowTheirValuesAndChartsAndReloadByFilter() {
        open()
        // Campo A: the averages of the last hour; Campo B has a temperature only.
        assertTrue(shows("33.0") && shows("420.0") && shows("21.0"))
        // Campo B has no humidity or conductivity reading, so at least one of its values reads
        // N/A.
        assertTrue(shows("N/A"))
        // The chart of the selected sensor, soil temperature, and a tap on a card charts another.
        waitFor("the temperature chart") { shows("Temperatura suolo") }
        click("Umidità del suolo")
        waitFor("the humidity chart") { shows("Umidità suolo") }
        // Picking a field shows only its card.
        openField("Seleziona il campo")
        click("Campo B")
        assertTrue(shows("CAMPO B"))
        assertFalse(shows("CAMPO A"))
        // The filter, then a custom range, reload with their ranges.
        openField("Ultim'ora")
        // The daily range starts at midnight UTC yesterday, which brings in the 16.0 reading.
        click("Giornaliero")
        waitFor("yesterday's value") { shows("16.0") }
        // Each recorded query holds the sensor key first and the range start second.
        assertTrue(backend.queries.any { it[0] == "soilTemperature" && it[1] == "${yesterday}T00:00:00Z" })
        openField("Giornaliero")
        click("Personalizzato")
        val today = LocalDate.now(ZoneOffset.UTC)
        // The custom range field opens on the seven days ending today. Confirming it unchanged
        // reloads from seven days ago.
        openField("${today.minusDays(7)} - $today")
        click("Conferma")
        waitFor("the range's query") { backend.queries.any { it[0] == "soilTemperature" && it[1] == "${today.minusDays(7)}T00:00:00Z" } }
    }

    @Test
    fun aFilterPickedWhileLoadingReplacesTheLoadsUnderWay() {
        loggedIn("/fields")
        val model = GlobalContext.get().get<FieldSensorViewModel>()
        // Picked straight after the model is built, while its first loads are still running.
        model.onFilterSelected(DataFilter.DAILY)
        // The figures that end the loading are yesterday's, and so are the charts after the run.
        waitFor("the end of the loading") { !model.uiState.value.isLoading }
        // Campo B's only daily reading is 16.0, so the last hour's 21.0 must not survive the
        // loading.
        assertEquals(16.0, model.uiState.value.fieldData[Device.CAMPO_2]?.soilTemperature)
        // Waits until no chart is pending or loading. Then it checks that Campo B's temperature
        // series holds only yesterday's value.
        waitFor("yesterday's chart") {
            model.timeseriesResults.value.none { it.status == TestStatus.PENDING || it.status == TestStatus.LOADING } &&
                model.timeseriesResults.value.single { it.device == Device.CAMPO_2 && it.sensor == Sensor.SOIL_TEMPERATURE }
                    .response?.data?.dataPoints == listOf(16.0)
        }
    }

    @Test
    fun eachFieldListsItsRulesAndOneIsDeletedFromItsDetail() {
        // Rules go straight into the backend's map, keyed by id, before the app loads them.
        backend.rules[1] = rule(1, "A", "day")
        backend.rules[2] = rule(2, "B", "night")
        open()
        // A time of "day" is listed as "Solo il giorno" and "night" as "Solo la notte".
        waitFor("the rules") { shows("Solo il giorno") && shows("Solo la notte") }
        assertTrue(shows("01/12/2026 08:30"))
        // The first "Vedi" opens rule 1, as the single remaining key 2 below confirms.
        click("Vedi")
        waitForText("Dettaglio regola")
        assertTrue(shows("30-40cm"))
        click("Elimina")
        waitFor("the list without it") { !shows("Solo il giorno") }
        assertEquals(setOf(2), backend.rules.keys)
        assertTrue(shows("Solo la notte"))
    }
}

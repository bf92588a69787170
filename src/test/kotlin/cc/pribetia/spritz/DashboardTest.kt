package cc.pribetia.spritz

import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import cc.pribetia.spritz.data.Content
import cc.pribetia.spritz.data.CustomField
import cc.pribetia.spritz.data.GPSCOORDINATES
import cc.pribetia.spritz.data.WorkspaceAssetResponse
import cc.pribetia.spritz.data.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

/** The dashboard, from MainActivity, logged in against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h900dp")
class DashboardTest : AppTest() {
    private val now = Instant.now()
    private val yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1)

    override fun readings(): List<Reading> {
        val station = Device.WEATHER_STATION.akenzaId
        val field = Device.CAMPO_1.akenzaId
        val meter = Device.ENERGY_METER_PLUG_AGAVE.akenzaId
        val ago = { minutes: Long -> now.minus(Duration.ofMinutes(minutes)) }
        return listOf(
            Reading(station, "airHumidity", ago(40), 60.0),
            Reading(station, "airHumidity", ago(10), 65.0),
            Reading(station, "airHumidity", yesterday.atTime(12, 0).toInstant(ZoneOffset.UTC), 80.0),
            Reading(field, "soilHumidity", ago(30), 31.0),
            Reading(field, "soilHumidity", ago(20), 33.0),
            Reading(meter, "totalActEnergy", ago(30), 1200.0),
            Reading(meter, "totalActEnergy", ago(20), 1250.0),
            Reading(Device.DAILY_CONSUMPTION_PLUG1.akenzaId, "dailyConsumptionWh", now.minus(Duration.ofDays(3)), 5400.0),
        )
    }

    override fun assets() = WorkspaceAssetResponse(listOf(
        Content(listOf(CustomField(GPSCOORDINATES(40.8518, 14.2681))), "Vigna Nord"),
        Content(listOf(CustomField(GPSCOORDINATES(40.8531, 14.2712))), "Orto Sud"),
    ))

    private lateinit var launched: android.app.Activity

    private fun open() {
        loggedIn()
        launched = launch()
        waitFor("the readings") { shows("62.5%") }
    }

    /** The node that holds the map's attribution and pins (the map box itself has no node of its own). */
    private fun map() = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "© OpenStreetMap contributors" }.parent!!

    /** The pins: the clickable nodes beside the map's attribution that are neither buttons nor text. */
    private fun pins() = map().children.filter {
        it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Role) == null &&
            it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.EditableText) == null
    }

    private fun queried(key: String, from: String, to: String? = null) =
        backend.queries.any { it[0] == key && it[1] == from && (to == null || it[2] == to) }

    @Test
    fun opensWithTheComputedValuesAndAPinPerAsset() {
        open()
        // A weather KPI averaged over the last hour; one with no reading keeps "--".
        assertTrue(shows("--m/s"))
        // The soil trend's legend and the energy series' legend show when they have points.
        waitFor("the charts") { shows("Campo 1") && shows("Energia attiva totale") }
        // The daily bars: one-day buckets over the last 180 days.
        assertTrue(backend.queries.any { it[0] == "dailyConsumptionWh" && it[3] == "P1D" &&
            Duration.between(Instant.parse(it[1]), Instant.parse(it[2])).toDays() == 180L })
        // A pin for each asset, and a pin's popup with its name.
        val pins = pins()
        assertEquals(2, pins.size)
        assertFalse(shows("Orto Sud"))
        pins[1].config[SemanticsActions.OnClick].action!!()
        settle()
        assertTrue(shows("Orto Sud"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theMapStillPansAndZoomsAfterTheMenuResizedIt() {
        open()
        waitFor("the pins") { pins().size == 2 }
        val view = launched.window.decorView
        // Between the two pins: inside the map, on neither of them.
        val at = { pins().map { it.positionInWindow }.let { (it[0] + it[1]) / 2f } }
        wheel(view, at(), -30f)
        // The open menu leaves the map no width, so its fitted zoom changes there and back.
        clickMenuIcon()
        // The open menu's own toggle, a button around the same icon, closes it.
        nodes().first { node -> node.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            node.children.any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") } }.config[SemanticsActions.OnClick].action!!()
        settle()
        val fitted = pins().map { it.positionInWindow }
        wheel(view, at(), -30f)
        val zoomed = pins().map { it.positionInWindow }
        assertNotEquals(fitted, zoomed)
        // A drag moves the pins with the finger, less the touch slop.
        drag(view, at(), 100f)
        assertEquals(zoomed[0].x + 90f, pins()[0].positionInWindow.x, 15f)
    }

    private fun wheel(view: android.view.View, at: Offset, amount: Float) {
        val pointer = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_MOUSE }
        val coords = MotionEvent.PointerCoords().apply { x = at.x; y = at.y; setAxisValue(MotionEvent.AXIS_VSCROLL, amount) }
        val time = SystemClock.uptimeMillis()
        view.dispatchGenericMotionEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_SCROLL, 1, arrayOf(pointer), arrayOf(coords),
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0))
        settle()
    }

    private fun drag(view: android.view.View, at: Offset, by: Float) {
        val start = SystemClock.uptimeMillis()
        (0..10).forEach { step ->
            val action = if (step == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16L, action, at.x + step * by / 10, at.y, 0))
            settle(20)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, at.x + by, at.y, 0))
        settle()
    }

    @Test
    fun changingTheFilterReloadsWithItsRange() {
        open()
        openField("Ultim'ora")
        click("Giornaliero")
        waitFor("yesterday's values") { shows("80%") }
        assertTrue(queried("airHumidity", "${yesterday}T00:00:00Z", "${yesterday}T23:59:59.999Z"))
        assertEquals("DAILY", prefs().getString("selectedFilter", null))
    }

    @Test
    fun pickingADayReloadsThatDay() {
        open()
        openField("Ultim'ora")
        click("Giornaliero")
        waitFor("yesterday's values") { shows("80%") }
        val day = if (yesterday.dayOfMonth == 1) 2 else 1
        openField(yesterday.toString())
        click(dayLabel(yesterday.withDayOfMonth(day)))
        click("Conferma")
        val picked = yesterday.withDayOfMonth(day)
        waitFor("the day's query") { queried("airHumidity", "${picked}T00:00:00Z") }
        assertTrue(shows(picked.toString()))
    }

    @Test
    fun aCustomRangeReloadsAndAHalfRangeSendsNothing() {
        open()
        openField("Ultim'ora")
        click("Personalizzato")
        val today = LocalDate.now(ZoneOffset.UTC)
        val weekAgo = today.minusDays(7)
        val range = "$weekAgo - $today"
        openField(range)
        click("Conferma")
        waitFor("the range's query") { queried("airHumidity", "${weekAgo}T00:00:00Z", "${today}T23:59:59.999Z") }
        // Only a start picked: confirming closes the dialog and sends no range.
        val before = backend.queries.size
        openField(range)
        click(dayLabel(weekAgo.withDayOfMonth(1)))
        click("Conferma")
        settle(1000)
        assertEquals(before, backend.queries.size)
        assertFalse(backend.queries.any { it[2].startsWith("1970") })
    }

    @Test
    fun theDailyConsumptionRangeReloadsTheBars() {
        open()
        val today = LocalDate.now(ZoneOffset.UTC)
        openField("${today.minusDays(180)} - $today")
        // Two days of the month the picker opens on, that of the range's start.
        val start = today.minusDays(180).withDayOfMonth(10)
        click(dayLabel(start))
        click(dayLabel(start.plusDays(2)))
        click("Conferma")
        waitFor("the bars' query") {
            backend.queries.any { it[0] == "dailyConsumptionWh" && it[1] == "${start}T00:00:00Z" && it[2] == "${start.plusDays(2)}T00:00:00Z" }
        }
    }
}

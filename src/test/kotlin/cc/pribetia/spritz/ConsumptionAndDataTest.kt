/*
 * Robolectric tests of the consumption page, the data page and the device-test view models, run
 * against a backend seeded by readings(). The UI tests log in, launch MainActivity on a route, and
 * work the pickers and export menus through AppTest helpers. They then check the figures on
 * screen, the query tuples the backend recorded, or the files saved in Downloads. The view-model
 * tests take their objects from Koin or build them on the shared ApiRepository.
 */
package cc.pribetia.spritz

import android.os.Environment
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.data.DataViewModel
import cc.pribetia.spritz.feature.devicetest.DeviceTestViewModel
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestViewModel
import cc.pribetia.spritz.repository.ApiRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stub.backend.Reading
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Water and power use, history and charts with export, and the device tests, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h900dp")
class ConsumptionAndDataTest : AppTest() {
    /**
     * Captured once per test instance, so every relative reading time and every expected query
     * string share the same clock.
     */
    private val now = Instant.now()
    private val yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1)
    private val today = LocalDate.now(ZoneOffset.UTC)

    /**
     * Yesterday's 10:00 and 11:00 pairs feed the consumption figures, and the points 40 and 10
     * minutes old fall in the last hour. Yesterday's noon humidity is the only daily point, and
     * the two July wind speeds serve the device tests.
     */
    override fun readings(): List<Reading> {
        val at = { hour: Int -> yesterday.atTime(hour, 0).toInstant(ZoneOffset.UTC) }
        val ago = { minutes: Long -> now.minus(Duration.ofMinutes(minutes)) }
        val water = Device.WATER_METER.akenzaId
        val meter = Device.ENERGY_METER_PLUG_AGAVE.akenzaId
        val station = Device.WEATHER_STATION.akenzaId
        // Only single-digit days form a valid date here, since the day is appended after a literal
        // 0.
        val july = { day: Int -> Instant.parse("2025-07-0${day}T12:00:00Z") }
        return listOf(
            Reading(water, "cumulativeFlow", at(10), 0.5), Reading(water, "cumulativeFlow", at(11), 0.7),
            Reading(water, "temperature", at(10), 14.0), Reading(water, "temperature", at(11), 15.0),
            Reading(water, "batteryStatus", at(11), 8.0),
            Reading(meter, "instantPower", at(10), 500.0), Reading(meter, "instantPower", at(11), 600.0),
            Reading(meter, "quartAveragePower", at(10), 400.0), Reading(meter, "quartAveragePower", at(11), 420.0),
            Reading(meter, "totalProdActEnergy", at(10), 900.0), Reading(meter, "totalProdActEnergy", at(11), 950.0),
            Reading(Device.DAILY_CONSUMPTION_PLUG1.akenzaId, "dailyConsumptionWh", now.minus(Duration.ofDays(3)), 5400.0),
            Reading(station, "airHumidity", ago(40), 60.0), Reading(station, "airHumidity", ago(10), 64.0),
            Reading(station, "airHumidity", at(12), 70.0),
            Reading(station, "windSpeed", ago(40), 2.0), Reading(station, "windSpeed", ago(10), 3.0),
            Reading(station, "windSpeed", july(2), 4.0), Reading(station, "windSpeed", july(3), 5.0),
        )
    }

    /**
     * The external Downloads folder, which FileDownloader uses in preference to filesDir.
     */
    private fun downloaded(name: String) =
        File(SpritzApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)

    private fun openConsumption() {
        loggedIn("/consumption")
        launch()
        // These figures follow from the readings: 1.2m³ is 0.5 plus 0.7 of cumulative flow, and
        // 410W is the mean of the 400 and 420 quarter-hour averages.
        waitFor("the water and power figures") { shows("1.2m³") && shows("410W") }
    }

    @Test
    fun consumptionShowsItsFiguresAndReloadsByFilterAndRange() {
        openConsumption()
        // 14.5°C and 550W are likewise means, of 14 and 15 and of 500 and 600.
        assertTrue(shows("14.5°C") && shows("550W"))
        // A low battery's label keeps its width beyond the short fill.
        assertTrue(nodes().single { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "8%" }.size.width > 10)
        // A day without readings: every figure falls back to "--", none stays loading.
        val empty = yesterday.withDayOfMonth(if (yesterday.dayOfMonth == 1) 2 else 1)
        // empty is day 1 of yesterday's month, or day 2 when yesterday is the 1st. It always
        // differs from yesterday yet falls in the month the picker opens on.
        openField(yesterday.toString())
        click(dayLabel(empty))
        click("Conferma")
        waitFor("the figures without data") { texts().count { it == "--W" } == 2 }
        openField(empty.toString())
        click(dayLabel(yesterday))
        click("Conferma")
        waitFor("yesterday's figures again") { shows("410W") }
        waitFor("the produced energy series") { shows("Energia prodotta totale") }
        openField("Giornaliero")
        click("Personalizzato")
        // The custom range starts as the last seven days, so confirming it unchanged queries from
        // that start at midnight UTC.
        openField("${today.minusDays(7)} - $today")
        click("Conferma")
        // Each recorded query is read by position as key, start, end and bucket interval.
        waitFor("the range's query") { backend.queries.any { it[0] == "cumulativeFlow" && it[1] == "${today.minusDays(7)}T00:00:00Z" } }
        // The daily bars follow their own range: 180 days of one-day buckets, then the one picked.
        assertTrue(backend.queries.any { it[0] == "dailyConsumptionWh" && it[3] == "P1D" })
        // The bars' picker opens on the month of its 180-day start, so days 10 and 12 of that
        // month are on screen.
        openField("${today.minusDays(180)} - $today")
        val start = today.minusDays(180).withDayOfMonth(10)
        click(dayLabel(start))
        click(dayLabel(start.plusDays(2)))
        click("Conferma")
        waitFor("the bars' query") { backend.queries.any { it[0] == "dailyConsumptionWh" && it[1] == "${start}T00:00:00Z" } }
    }

    @Test
    fun onlyDailyAndCustomAreOffered() {
        loggedIn("/consumption")
        // A last-hour filter is committed to preferences before launch. The page must still show
        // Giornaliero and must not offer Ultim'ora.
        prefs().edit().putString("selectedFilter", "LAST_HOUR").commit()
        launch()
        waitForText("Giornaliero")
        openField("Giornaliero")
        assertTrue(shows("Personalizzato"))
        assertTrue(texts().none { it == "Ultim'ora" })
    }

    @Test
    fun consumptionExportsSaveTheServersFilesAndAFailureIsShown() {
        openConsumption()
        // The index picks among the Esporta buttons. Judging by the saved file names, 0 is the
        // produced energy chart and 1 the daily consumption bars.
        click("Esporta", 0)
        click("Export - CSV")
        waitFor("the CSV") { downloaded("produzione_energetica_csv.csv").exists() }
        assertEquals("timestamp,value\n${yesterday}T10:00:00Z,900.0\n${yesterday}T11:00:00Z,950.0\n",
            downloaded("produzione_energetica_csv.csv").readText())
        click("Esporta", 0)
        click("Export - JPG")
        waitFor("the JPG") { downloaded("produzione_energetica_jpg.jpg").exists() }
        // A JPEG file begins with the bytes FF D8.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), downloaded("produzione_energetica_jpg.jpg").readBytes().copyOf(2))
        click("Esporta", 1)
        click("Export - Excel")
        waitFor("the workbook") { downloaded("consumo_giornaliero_excel.xlsx").exists() }
        // An xlsx workbook is a ZIP archive, and ZIP archives begin with PK.
        assertArrayEquals("PK".toByteArray(), downloaded("consumo_giornaliero_excel.xlsx").readBytes().copyOf(2))
        // With the backend stopped, the export request fails and the page reports the failure as a
        // toast.
        backend.stop()
        click("Esporta", 1)
        click("Export - CSV")
        waitFor("the error message") { ShadowToast.getTextOfLatestToast() == "Errore durante l'esportazione." }
    }

    @Test
    fun dataChartsEachSensorReloadsAndExports() {
        loggedIn("/data")
        launch()
        waitFor("the charts") { texts().count { it == "Umidità aria" } == 2 && texts().count { it == "Velocità vento" } == 2 }
        // A sensor with no data in the range has its card, without a chart.
        assertEquals(1, texts().count { it == "Pioggia" })
        assertTrue(shows("Nessun datapoint nel periodo"))
        openField("Ultim'ora")
        click("Giornaliero")
        waitFor("yesterday's query") { backend.queries.any { it[0] == "airHumidity" && it[1] == "${yesterday}T00:00:00Z" } }
        openField("Giornaliero")
        click("Personalizzato")
        openField("${today.minusDays(7)} - $today")
        click("Conferma")
        waitFor("the range's query") { backend.queries.any { it[0] == "airHumidity" && it[1] == "${today.minusDays(7)}T00:00:00Z" } }
        // The fifth sensor of the weather station is the air humidity.
        click("Scarica", 4)
        click("Export - CSV")
        waitFor("the CSV") { downloaded("airHumidity_csv.csv").exists() }
        // Yesterday's noon reading is the oldest air humidity point in the range, so it is the
        // first row after the header.
        assertTrue(downloaded("airHumidity_csv.csv").readText().startsWith("timestamp,value\n${yesterday}T12:00:00Z,70.0\n"))
    }

    @Test
    fun aFilterPickedWhileTheSensorsLoadReplacesTheirRun() {
        loggedIn("/data")
        val model = GlobalContext.get().get<DataViewModel>()
        // The filter is set on the Koin view model straight after login, with no activity
        // launched. The wait passes only once no result is pending or loading and air humidity
        // holds the daily filter's single point, 70.0.
        model.onFilterSelected(DataFilter.DAILY)
        waitFor("yesterday's humidity") {
            model.timeseriesResults.value.none { it.status == TestStatus.PENDING || it.status == TestStatus.LOADING } &&
                model.timeseriesResults.value.single { it.sensor == Sensor.AIR_HUMIDITY }.response?.data?.dataPoints == listOf(70.0)
        }
    }

    @Test
    fun theDeviceTestsReportEachDeviceAndSensor() {
        loggedIn()
        val repository = GlobalContext.get().get<ApiRepository>()
        // Both view models are built directly on the shared repository rather than taken from
        // Koin.
        val kpis = DeviceTestViewModel(repository)
        val series = TimeSeriesTestViewModel(repository)
        kpis.runAllTests()
        series.runAllTests()
        // The test expects one result per device and sensor pair, counted over all Device entries.
        val pairs = Device.entries.sumOf { it.sensors.size }
        waitFor("every result") {
            kpis.results.value.size == pairs && kpis.results.value.none { it.status == TestStatus.PENDING || it.status == TestStatus.LOADING } &&
                series.results.value.size == pairs && series.results.value.none { it.status == TestStatus.PENDING || it.status == TestStatus.LOADING }
        }
        val wind = kpis.results.value.single { it.device == Device.WEATHER_STATION && it.sensor == Sensor.WIND_SPEED }
        // 4.5 is the mean of the July readings 4.0 and 5.0. Adding the recent 2.0 and 3.0 would
        // give 3.5, so the KPI's range holds only the July points.
        assertEquals(4.5, wind.response!!.kpi, 0.0)
        // Rain has no readings at all, and its KPI result is expected to be ERROR.
        assertEquals(TestStatus.ERROR, kpis.results.value.single { it.sensor == Sensor.RAIN }.status)
        val windSeries = series.results.value.single { it.device == Device.WEATHER_STATION && it.sensor == Sensor.WIND_SPEED }
        assertEquals(listOf(4.0, 5.0), windSeries.response!!.data.dataPoints)
    }
}

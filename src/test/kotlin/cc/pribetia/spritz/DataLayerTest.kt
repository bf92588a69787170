/*
 * Calls the ApiRepository that Koin provides directly against the backend that AppTest starts,
 * with no activity, and checks what each endpoint returns or refuses. Tests that need a session
 * call signIn first, and callsWithoutTokenAreRefused skips that step and gets 401. Failures are
 * checked through status, which reads the HTTP code from the Ktor ClientRequestException inside a
 * failed Result. Every expected number below is worked out from the readings list, which is the
 * backend's whole data set.
 */
package cc.pribetia.spritz

import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.device.Accumulator
import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.data.CustomField
import cc.pribetia.spritz.data.Content
import cc.pribetia.spritz.data.GPSCOORDINATES
import cc.pribetia.spritz.data.WorkspaceAssetResponse
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.PreferenceRepository
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stub.backend.Reading
import java.time.Instant

/** The data layer as appModule joins it, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest : AppTest() {
    /**
     * The backend keys readings by this id, not by the Device constant.
     */
    private val field = Device.CAMPO_1.akenzaId

    /**
     * Inside July 1, CAMPO_1 has three humidity readings: two in the 10:00 hour and one in the
     * 11:00 hour. A fourth falls on July 2, outside the default range. The water meter has two
     * battery readings an hour apart.
     */
    override fun readings() = listOf(
        Reading(field, "soilHumidity", Instant.parse("2025-07-01T10:05:00Z"), 30.0),
        Reading(field, "soilHumidity", Instant.parse("2025-07-01T10:40:00Z"), 34.0),
        Reading(field, "soilHumidity", Instant.parse("2025-07-01T11:10:00Z"), 40.0),
        Reading(field, "soilHumidity", Instant.parse("2025-07-02T09:00:00Z"), 50.0),
        Reading(Device.WATER_METER.akenzaId, "batteryStatus", Instant.parse("2025-07-01T08:00:00Z"), 91.0),
        Reading(Device.WATER_METER.akenzaId, "batteryStatus", Instant.parse("2025-07-01T09:00:00Z"), 90.0),
    )

    override fun assets() = WorkspaceAssetResponse(listOf(Content(listOf(CustomField(GPSCOORDINATES(40.85, 14.27))), "Campo A")))

    /**
     * A getter runs the Koin lookup at each use, after the setup has started the app, rather than
     * when the test class is built.
     */
    private val api get() = GlobalContext.get().get<ApiRepository>()
    private val from = "2025-07-01T00:00:00Z"
    private val to = "2025-07-01T23:59:59Z"

    /**
     * Saving the login response through PreferenceRepository lets the repository send the token on
     * the calls that follow.
     */
    private fun signIn() = runBlocking {
        GlobalContext.get().get<PreferenceRepository>().saveLoginResponse(api.login(USER, PASSWORD).getOrThrow())
    }

    /**
     * A call that succeeds has no exception, so the cast fails and the test stops here instead of
     * reading a code.
     */
    private fun status(result: Result<*>) = (result.exceptionOrNull() as ClientRequestException).response.status.value

    @Test
    fun registerLoginAndRefresh() = runBlocking {
        // USER is already registered, so a new address is used; registering the same address again
        // is refused with 400 whatever the name.
        assertTrue(api.register("new@farm.test", "Nuovo", "pw").isSuccess)
        assertEquals(400, status(api.register("new@farm.test", "Altro", "pw2")))
        val tokens = api.login("new@farm.test", "pw").getOrThrow()
        assertEquals(401, status(api.login("new@farm.test", "wrong")))
        // Refresh returns a new pair in which both the access and the refresh token change.
        val refreshed = api.refresh(tokens.refresh).getOrThrow()
        assertTrue(refreshed.access != tokens.access && refreshed.refresh != tokens.refresh)
        // A refresh token is good once; an unknown one is refused.
        assertEquals(401, status(api.refresh(tokens.refresh)))
    }

    @Test
    fun callsWithoutTokenAreRefused() = runBlocking {
        assertEquals(401, status(api.getIrrigationRules()))
        assertEquals(401, status(api.getKpi(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, to)))
    }

    @Test
    fun timeSeriesIsBucketedAndAggregated() = runBlocking {
        signIn()
        // Hourly buckets are averaged. 30 and 34 in the 10:00 hour give 32.0, and 40 alone in the
        // 11:00 hour gives 40.0. Each timestamp is the start of its bucket.
        val hourly = api.getTimeSeries(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, to, BucketInterval.ONE_HOUR).getOrThrow()
        assertEquals(listOf(32.0, 40.0), hourly.data.dataPoints)
        assertEquals(listOf("2025-07-01T10:00:00Z", "2025-07-01T11:00:00Z"), hourly.data.timestamps)
        // The range is stretched into July 2 and MAX is taken per day. July 1 has 30, 34 and 40,
        // giving 40.0, and July 2 gives 50.0.
        val daily = api.getTimeSeries(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, "2025-07-02T23:00:00Z", BucketInterval.ONE_DAY, Accumulator.MAX).getOrThrow()
        assertEquals(listOf(40.0, 50.0), daily.data.dataPoints)
    }

    @Test
    fun kpisAccumulateOrGiveTheLatestReading() = runBlocking {
        signIn()
        // SUM over July 1 gives 30 + 34 + 40 = 104.
        assertEquals(104.0, api.getKpi(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, to, accumulator = Accumulator.SUM).getOrThrow().kpi, 0.0)
        // Without an accumulator the KPI is the average, 104 / 3 = 34.666...
        assertEquals(34.666, api.getKpi(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, to).getOrThrow().kpi, 0.001)
        // The raw KPI is the latest reading as text. 90 at 09:00 comes after 91 at 08:00, and it
        // returns as "90", not "90.0".
        assertEquals("90", api.getRawKpi(Device.WATER_METER, Sensor.BATTERY, from, to).getOrThrow().kpi)
        // No reading in the range.
        assertEquals(404, status(api.getKpi(Device.CAMPO_2, Sensor.SOIL_HUMIDITY, from, to)))
    }

    @Test
    fun exportsInEachFormat() = runBlocking {
        signIn()
        // The CSV holds the same hourly averages as the time series, one line each after the
        // header, with a trailing newline.
        val csv = api.exportTimeSeries(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, to, ExportFormat.CSV).getOrThrow()
        assertEquals("timestamp,value\n2025-07-01T10:00:00Z,32.0\n2025-07-01T11:00:00Z,40.0\n", csv.decodeToString())
        val xlsx = api.exportTimeSeries(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, to, ExportFormat.EXCEL).getOrThrow()
        // An XLSX file is a ZIP archive, so it starts with the ZIP signature "PK".
        assertArrayEquals("PK".toByteArray(), xlsx.copyOf(2))
        // JPEG files begin with the start-of-image marker FF D8.
        val jpg = api.exportTimeSeries(Device.CAMPO_1, Sensor.SOIL_HUMIDITY, from, to, ExportFormat.JPG).getOrThrow()
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), jpg.copyOf(2))
    }

    @Test
    fun assetsAndIrrigationRules() = runBlocking {
        signIn()
        val asset = api.getWorkspaceAssets().getOrThrow().content.single()
        assertEquals("Campo A", asset.name)
        assertEquals(40.85, asset.customFields!!.single().GPS_COORDINATES.latitude, 0.0)

        assertTrue(api.createIrrigationRule("A", 30.0, 45.0, "day", false, "08:00:00", "20:00:00", "30-40cm").isSuccess)
        // A blank field is refused.
        assertEquals(400, status(api.createIrrigationRule(" ", 30.0, 45.0, "day", false, "08:00:00", "20:00:00", "30-40cm")))
        // single() fails if the refused blank rule had been stored too; the owner is the signed-in
        // user.
        val rule = api.getIrrigationRules().getOrThrow().single()
        assertEquals(USER, rule.user)
        assertEquals("30-40cm", rule.sensorDepth)
        assertTrue(api.deleteIrrigationRule(rule.id).isSuccess)
        // A second delete of the same id finds nothing and gives 404.
        assertEquals(404, status(api.deleteIrrigationRule(rule.id)))
        assertTrue(api.getIrrigationRules().getOrThrow().isEmpty())
    }
}

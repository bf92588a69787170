/*
 * Holds everything the dashboard screen shows as one value: the selected data filter with an
 * optional date and custom from/to bounds, a loading flag, sensor readings kept as display
 * strings, per-device soil series maps, and optional time-series results and marker content.
 */
package cc.pribetia.spritz.feature.dashboard

import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.MarkerContent
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import kotlin.time.Instant

/**
 * Defaults describe the state before data arrives: isLoading is true, every reading string is
 * "--", soil maps are empty, and results, markers and bounds are null. Since all properties are
 * val, changes go through copy().
 */
data class DashboardUiState(
    val selectedFilter: DataFilter = DataFilter.LAST_HOUR,
    val selectedDate: Instant? = null,
    val customFrom: Instant? = null,
    val customTo: Instant? = null,
    val isLoading: Boolean = true,
    val airHumidity: String = "--",
    val airTemperature: String = "--",
    val windSpeed: String = "--",
    val windDirection: String = "--",
    val lightIntensity: String = "--",
    val uvIndex: String = "--",
    val rain: String = "--",
    val barometricPressure: String = "--",
    val parValue: String = "--",
    val bagnaturaFogliare: String = "--",
    val temperaturaFogliare: String = "--",
    val soilHumidityData: Map<Device, SoilTimeSeries> = emptyMap(),
    val soilConductivityData: Map<Device, SoilTimeSeries> = emptyMap(),
    val soilTemperatureData: Map<Device, SoilTimeSeries> = emptyMap(),
    val consumptionTimeSeries: TimeSeriesTestResult? = null,
    val productionTimeSeries: TimeSeriesTestResult? = null,
    val dailyConsumptionResult: TimeSeriesTestResult? = null,
    val markerContent: List<MarkerContent>? = null,
)

/*
 * Keeps the dashboard's state in one StateFlow and fills it from ApiRepository: map markers, KPI
 * readings, soil series per field, energy series and a daily-consumption series. The filter and
 * its dates are restored from PreferenceRepository on creation. They are saved after every filter,
 * date or range change, and each change starts loadData again. loadData and loadDailyConsumption
 * each keep their own Job and cancel it before starting again, so the filtered data and the daily
 * chart reload independently. Every write goes through _uiState.update, so concurrent loaders
 * change only their own fields without losing each other's.
 */
package cc.pribetia.spritz.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.MarkerContent
import cc.pribetia.spritz.data.device.Accumulator
import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.consumption.formatKpiValue
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.PreferenceRepository

import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * init starts network calls as soon as the view model is created.
 */
class DashboardViewModel(
    private val apiRepository: ApiRepository,
    private val preferenceRepository: PreferenceRepository
) : ViewModel() {

    /**
     * Only this class writes the state; screens read it through uiState.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    /**
     * The four fields whose soil sensors loadSoilSeries reads, in this order.
     */
    private val fields = listOf(Device.CAMPO_1, Device.CAMPO_2, Device.CAMPO_3, Device.CAMPO_4)

    /**
     * Each holds the running load so that a newer request can cancel it.
     */
    private var loadJob: Job? = null
    private var dailyConsumptionJob: Job? = null

    /**
     * restoreFilterState must run before loadData, so the first load uses the saved filter and
     * dates instead of the defaults.
     */
    init {
        restoreFilterState()
        loadMarkers()
        loadData()
        // The daily chart starts on the last 180 days, sent as Instant.toString strings; this
        // range is never saved.
        loadDailyConsumption(
            Clock.System.now().minus(180.days).toString(),
            Clock.System.now().toString()
        )
    }

    private fun restoreFilterState() {
        // A missing or unknown saved name gives null, which falls back to LAST_HOUR below.
        val filter = preferenceRepository.getSelectedFilter()
            ?.let { name -> DataFilter.entries.firstOrNull { it.name == name } }
        _uiState.update {
            it.copy(
                selectedFilter = filter ?: DataFilter.LAST_HOUR,
                selectedDate = preferenceRepository.getSelectedDate()?.let(Instant::fromEpochMilliseconds),
                customFrom = preferenceRepository.getStartDate()?.let(Instant::fromEpochMilliseconds),
                customTo = preferenceRepository.getEndDate()?.let(Instant::fromEpochMilliseconds)
            )
        }
    }

    /**
     * All four values are written every time, and null is passed for any date that is unset.
     */
    private fun saveFilterState() {
        val state = _uiState.value
        preferenceRepository.saveSelectedFilter(state.selectedFilter.name)
        preferenceRepository.saveSelectedDate(state.selectedDate?.toEpochMilliseconds())
        preferenceRepository.saveStartDate(state.customFrom?.toEpochMilliseconds())
        preferenceRepository.saveEndDate(state.customTo?.toEpochMilliseconds())
    }

    /**
     * Each handler updates the state, saves it, then reloads. The save must follow the update
     * because saveFilterState reads _uiState.value.
     */
    fun onFilterSelected(filter: DataFilter) {
        _uiState.update { it.copy(selectedFilter = filter) }
        saveFilterState()
        loadData()
    }

    fun onDailyDateSelected(millis: Long) {
        _uiState.update { it.copy(selectedDate = Instant.fromEpochMilliseconds(millis)) }
        saveFilterState()
        loadData()
    }

    /**
     * The range is stored as given; its order is not checked.
     */
    fun onCustomRangeSelected(startMillis: Long, endMillis: Long) {
        _uiState.update {
            it.copy(
                customFrom = Instant.fromEpochMilliseconds(startMillis),
                customTo = Instant.fromEpochMilliseconds(endMillis)
            )
        }
        saveFilterState()
        loadData()
    }

    /**
     * This changes only the daily chart: nothing is saved and the filtered load keeps running.
     */
    fun onDailyConsumptionRangeSelected(startMillis: Long, endMillis: Long) {
        loadDailyConsumption(
            Instant.fromEpochMilliseconds(startMillis).toString(),
            Instant.fromEpochMilliseconds(endMillis).toString()
        )
    }

    /** The fields' pins: every asset with a name and GPS coordinates. */
    private fun loadMarkers() {
        // A failure is ignored and leaves markerContent as it was.
        viewModelScope.launch {
            // Each asset gives one marker per custom field, named after the asset, or "" when it
            // has no name.
            apiRepository.getWorkspaceAssets().onSuccess { response ->
                val markers = response.content.flatMap { content ->
                    content.customFields.orEmpty().map { MarkerContent(content.name ?: "", it.GPS_COORDINATES) }
                }
                _uiState.update { it.copy(markerContent = markers) }
            }
        }
    }

    /**
     * Resets every reading to "--", then reloads the KPIs and series of the selected range; a new
     * load cancels the one before it.
     */
    private fun loadData() {
        // Cancelling the job also cancels the three child launches below, since they run inside
        // it.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A fresh state is built from the defaults, keeping only the filter, dates, daily
            // result and markers, so readings from the previous range never show under the new
            // one.
            _uiState.update { DashboardUiState(it.selectedFilter, it.selectedDate, it.customFrom, it.customTo,
                dailyConsumptionResult = it.dailyConsumptionResult, markerContent = it.markerContent) }
            val state = _uiState.value
            // getDateRange turns the filter and its dates into the from and to strings sent to the
            // API.
            val (from, to) = state.selectedFilter.getDateRange(state.customFrom, state.customTo, state.selectedDate)
            // Because this when is an expression over DataFilter, it must list every entry, so a
            // new filter needs a bucket here. An hour at one-minute buckets gives up to 60 points;
            // a day at one hour gives 24.
            val bucketInterval = when (state.selectedFilter) {
                DataFilter.LAST_HOUR -> BucketInterval.ONE_MINUTE
                DataFilter.DAILY -> BucketInterval.ONE_HOUR
                DataFilter.CUSTOM -> BucketInterval.ONE_HOUR
            }
            // The three loaders run concurrently as children of loadJob.
            val kpis = listOf(
                launch { loadKpis(from, to) },
                launch { loadSoilSeries(from, to, bucketInterval) },
                launch { loadEnergySeries(from, to, bucketInterval) }
            )
            // isLoading becomes false only after all three loaders finish.
            kpis.forEach { it.join() }
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    private suspend fun loadKpis(from: String, to: String) {
        val kpis: List<Triple<Device, Sensor, (DashboardUiState, String) -> DashboardUiState>> = listOf(
            Triple(Device.WEATHER_STATION, Sensor.AIR_HUMIDITY) { s, v -> s.copy(airHumidity = v) },
            Triple(Device.WEATHER_STATION, Sensor.AIR_TEMPERATURE) { s, v -> s.copy(airTemperature = v) },
            Triple(Device.WEATHER_STATION, Sensor.WIND_SPEED) { s, v -> s.copy(windSpeed = v) },
            Triple(Device.WEATHER_STATION, Sensor.WIND_DIRECTION) { s, v -> s.copy(windDirection = v) },
            Triple(Device.WEATHER_STATION, Sensor.LIGHT_INTENSITY) { s, v -> s.copy(lightIntensity = v) },
            Triple(Device.WEATHER_STATION, Sensor.UV_INDEX) { s, v -> s.copy(uvIndex = v) },
            Triple(Device.WEATHER_STATION, Sensor.RAIN) { s, v -> s.copy(rain = v) },
            Triple(Device.WEATHER_STATION, Sensor.BAROMETRIC_PRESSURE) { s, v -> s.copy(barometricPressure = v) },
            Triple(Device.PAR_SENSOR, Sensor.PAR_VALUE) { s, v -> s.copy(parValue = v) },
            Triple(Device.BAGNATURA_FOGLIARE, Sensor.BAGNATURA_FOGLIARI) { s, v -> s.copy(bagnaturaFogliare = v) },
            Triple(Device.BAGNATURA_FOGLIARE, Sensor.TEMPERATURA) { s, v -> s.copy(temperaturaFogliare = v) },
        )
        // A KPI with no reading in the range keeps its "--".
        for ((device, sensor, set) in kpis) {
            // KPI requests run one after another, and each success sets its own field through that
            // triple's setter.
            apiRepository.getKpi(device, sensor, from, to).onSuccess { res ->
                _uiState.update { set(it, formatKpiValue(res.kpi)) }
            }
        }
    }

    private suspend fun loadSoilSeries(from: String, to: String, bucketInterval: BucketInterval) {
        for (device in fields) {
            for (sensor in device.sensors) {
                // A failed request skips only that sensor.
                val response = apiRepository.getTimeSeries(device, sensor, from, to, bucketInterval).getOrNull() ?: continue
                // Points without a value are left out together with their timestamps.
                val points = response.data.dataPoints.zip(response.data.timestamps).filter { it.first != null }
                // The !! holds because the filter above removed every null value.
                val series = SoilTimeSeries(points.map { it.first!! }, points.map { it.second })
                // Adding (device to series) replaces any earlier series for the same device. Any
                // sensor other than humidity or conductivity is stored as soil temperature.
                _uiState.update {
                    when (sensor) {
                        Sensor.SOIL_HUMIDITY -> it.copy(soilHumidityData = it.soilHumidityData + (device to series))
                        Sensor.SOIL_CONDUCTIVITY -> it.copy(soilConductivityData = it.soilConductivityData + (device to series))
                        else -> it.copy(soilTemperatureData = it.soilTemperatureData + (device to series))
                    }
                }
            }
        }
    }

    private suspend fun loadEnergySeries(from: String, to: String, bucketInterval: BucketInterval) {
        // Consumption is requested before production, and each series appears as soon as it
        // arrives.
        val consumption = loadSeries(Device.ENERGY_METER_PLUG_AGAVE, Sensor.TOTAL_ACT_ENERGY, from, to, bucketInterval)
        _uiState.update { it.copy(consumptionTimeSeries = consumption) }
        val production = loadSeries(Device.ENERGY_METER_PLUG_AGAVE, Sensor.TOTAL_PROD_ACT_ENERGY, from, to, bucketInterval)
        _uiState.update { it.copy(productionTimeSeries = production) }
    }

    private fun loadDailyConsumption(from: String, to: String) {
        // The previous job is cancelled, so the most recently chosen range wins.
        dailyConsumptionJob?.cancel()
        dailyConsumptionJob = viewModelScope.launch {
            _uiState.update {
                // The state is set to LOADING first, so the screen can tell a pending load from
                // missing data.
                it.copy(dailyConsumptionResult = TimeSeriesTestResult(Device.DAILY_CONSUMPTION_PLUG1, Sensor.DAILY_CONSUMPTION_WH, TestStatus.LOADING))
            }
            val result = loadSeries(Device.DAILY_CONSUMPTION_PLUG1, Sensor.DAILY_CONSUMPTION_WH, from, to, BucketInterval.ONE_DAY, Accumulator.FIRST)
            _uiState.update { it.copy(dailyConsumptionResult = result) }
        }
    }

    /**
     * Turns a repository Result into a TimeSeriesTestResult: SUCCESS with the response, or ERROR
     * with the message, using "Unknown error" when there is none. Only the daily load passes an
     * accumulator, FIRST.
     */
    private suspend fun loadSeries(
        device: Device,
        sensor: Sensor,
        from: String,
        to: String,
        bucketInterval: BucketInterval,
        accumulator: Accumulator? = null
    ): TimeSeriesTestResult =
        apiRepository.getTimeSeries(device, sensor, from, to, bucketInterval, accumulator).fold(
            onSuccess = { TimeSeriesTestResult(device, sensor, TestStatus.SUCCESS, response = it) },
            onFailure = { TimeSeriesTestResult(device, sensor, TestStatus.ERROR, error = it.message ?: "Unknown error") }
        )
}

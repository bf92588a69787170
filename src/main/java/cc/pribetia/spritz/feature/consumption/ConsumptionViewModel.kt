/*
 * Drives a consumption screen by combining a persisted date filter with API-backed KPI values,
 * energy time series, a daily consumption series and file exports. UI events update the filter
 * state in an immutable state object held by a state flow, save it to preferences, and start a new
 * load. Each load first shows placeholders and then fills them in as each request succeeds. The
 * daily consumption chart has its own date range and its own job, which are independent of the
 * main filter. formatKpiValue rounds KPI numbers for display.
 */
package cc.pribetia.spritz.feature.consumption

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.device.Accumulator
import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.PreferenceRepository
import cc.pribetia.spritz.utils.FileDownloader
import cc.pribetia.spritz.utils.MessageUtils

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ConsumptionViewModel(
    private val apiRepository: ApiRepository,
    private val preferenceRepository: PreferenceRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ConsumptionUiState())
    val uiState: StateFlow<ConsumptionUiState> = _uiState.asStateFlow()

    /**
     * Holds one entry per energy sensor, each moving through PENDING, LOADING and then SUCCESS or
     * ERROR while loadEnergyTimeSeries runs.
     */
    private val _timeseriesResults = MutableStateFlow<List<TimeSeriesTestResult>>(emptyList())
    val timeseriesResults: StateFlow<List<TimeSeriesTestResult>> = _timeseriesResults.asStateFlow()

    /**
     * These jobs are kept so that a newer request can cancel an older one still in flight, which
     * stops stale responses from overwriting newer ones.
     */
    private var loadJob: Job? = null
    private var dailyConsumptionJob: Job? = null

    /**
     * Stays null until the coroutine launched from init publishes LOADING.
     */
    private val _dailyConsumptionResult = MutableStateFlow<TimeSeriesTestResult?>(null)
    val dailyConsumptionResult: StateFlow<TimeSeriesTestResult?> =
        _dailyConsumptionResult.asStateFlow()

    /**
     * Only restoreFilterState checks this list, so a saved filter outside it falls back to DAILY
     * when restored.
     */
    private val allowedFilters: List<DataFilter> = listOf(
        DataFilter.DAILY,
        DataFilter.CUSTOM
    )
    /**
     * The saved state must be restored before loadData runs, because loadData reads the filter and
     * dates from _uiState to build its range.
     */
    init {
        restoreFilterState()
        loadData()
        loadDailyConsumptionTimeSeries()
    }


    /**
     * A missing preference gives null at each step, so a missing or unknown filter name, or one
     * not in allowedFilters, ends up as DAILY, and missing dates stay null.
     */
    private fun restoreFilterState() {
        val savedFilterName = preferenceRepository.getSelectedFilter()
        val savedFilter = savedFilterName
            ?.let { name -> DataFilter.entries.firstOrNull { it.name == name } }
            ?.takeIf{ it in allowedFilters}
        val savedDate = preferenceRepository.getSelectedDate()
            ?.let { Instant.fromEpochMilliseconds(it) }
        val savedStartDate = preferenceRepository.getStartDate()
            ?.let { Instant.fromEpochMilliseconds(it) }
        val savedEndDate = preferenceRepository.getEndDate()
            ?.let { Instant.fromEpochMilliseconds(it) }

        // Only the filter fields are replaced; every other field keeps its default from
        // ConsumptionUiState().
        _uiState.value = _uiState.value.copy(
            selectedFilter = savedFilter ?: DataFilter.DAILY,
            selectedDate = savedDate, customFrom = savedStartDate, customTo = savedEndDate
        )
    }

    /**
     * Each value is written from the current state, so callers must update _uiState before calling
     * this.
     */
    private fun saveFilterState() {
        val state = _uiState.value
        preferenceRepository.saveSelectedFilter(state.selectedFilter.name)
        preferenceRepository.saveSelectedDate(state.selectedDate?.toEpochMilliseconds())
        preferenceRepository.saveStartDate(state.customFrom?.toEpochMilliseconds())
        preferenceRepository.saveEndDate(state.customTo?.toEpochMilliseconds())
    }

    /**
     * Every event handler follows the same order: update the state, persist it, then reload.
     */
    fun onFilterSelected(filter: DataFilter) {
        _uiState.value = _uiState.value.copy(selectedFilter = filter)
        saveFilterState()
        loadData()
    }

    fun onDailyDateSelected(millis: Long) {
        val date = Instant.fromEpochMilliseconds(millis)
        _uiState.value = _uiState.value.copy(selectedDate = date)
        saveFilterState()
        loadData()
    }

    fun onCustomRangeSelected(startMillis: Long, endMillis: Long) {
        val customFrom = Instant.fromEpochMilliseconds(startMillis)
        val customTo = Instant.fromEpochMilliseconds(endMillis)
        _uiState.value = _uiState.value.copy(customFrom = customFrom, customTo = customTo)
        saveFilterState()
        loadData()
    }

    /**
     * Imposta subito i placeholder in modo sincrono, poi rilancia le chiamate API .
     * In questo modo ogni cambio di filtro aggiorna l'UI immediatamente e i valori reali
     * arrivano una volta che la risposta processata e disponibile.
     */
    private fun loadData() {
        // Cancelling the parent job also cancels the four child coroutines it launched, so only
        // the newest load can write results.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {

            // Placeholders are set inside the coroutine, so a cancelled earlier load cannot write
            // its values after them.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                cumulativeFlow = "--",
                temperature = "--",
                temperatureValue = null,
                batteryStatus = "--",
                instantPower = "--",
                quartAveragePower = "--"
            )

            val state = _uiState.value
            // The range is read from the snapshot taken just after the placeholders were set, so
            // all four loaders query the same interval.
            val (from, to) = state.selectedFilter.getDateRange(
                customFrom = state.customFrom,
                customTo = state.customTo,
                selectedDate = state.selectedDate
            )

            // The four loaders run concurrently as children of loadJob, and each one updates its
            // own fields through copy on the latest state.
            launch { loadWaterKpis(from, to) }
            launch { loadBatteryStatus(from, to) }
            launch { loadEnergyKpis(from, to) }
            launch { loadEnergyTimeSeries(from, to) }
        }
    }

    private suspend fun loadWaterKpis(from: String, to: String) {
        // Only success is handled, so a failed request leaves that field showing "--". The two
        // requests run one after the other.
        apiRepository.getKpi(Device.WATER_METER, Sensor.CUMULATIVE_FLOW, from, to).onSuccess { res ->
            _uiState.value = _uiState.value.copy(cumulativeFlow = formatKpiValue(res.kpi))
        }
        apiRepository.getKpi(Device.WATER_METER, Sensor.TEMPERATURE, from, to).onSuccess { res ->
            _uiState.value = _uiState.value.copy(
                temperature = formatKpiValue(res.kpi),
                temperatureValue = res.kpi
            )
        }
    }

    private suspend fun loadBatteryStatus(from: String, to: String) {
        // A raw KPI is used without formatKpiValue, so the value is shown as the API returns it.
        apiRepository.getRawKpi(Device.WATER_METER, Sensor.BATTERY, from, to).onSuccess { res ->
            _uiState.value = _uiState.value.copy(batteryStatus = res.kpi)
        }
    }

    private suspend fun loadEnergyKpis(from: String, to: String) {
        apiRepository.getKpi(Device.ENERGY_METER_PLUG_AGAVE, Sensor.INSTANT_POWER, from, to).onSuccess { res ->
            _uiState.value = _uiState.value.copy(instantPower = formatKpiValue(res.kpi))
        }
        apiRepository.getKpi(Device.ENERGY_METER_PLUG_AGAVE, Sensor.QUART_AVERAGE_POWER, from, to).onSuccess { res ->
            _uiState.value = _uiState.value.copy(quartAveragePower = formatKpiValue(res.kpi))
        }
        // isLoading is cleared when the energy KPI requests finish, whether they succeed or fail,
        // and does not wait for the water, battery or time-series loaders.
        _uiState.value = _uiState.value.copy(isLoading = false)
    }

    private suspend fun loadEnergyTimeSeries(from: String, to: String) {
        val filter = _uiState.value.selectedFilter
        // The mapping is the same as in exportEnergyProduction: one-minute buckets for LAST_HOUR,
        // and hourly buckets for DAILY and CUSTOM.
        val bucketInterval = when (filter) {
            DataFilter.LAST_HOUR -> BucketInterval.ONE_MINUTE
            DataFilter.DAILY -> BucketInterval.ONE_HOUR
            DataFilter.CUSTOM -> BucketInterval.ONE_HOUR
        }
        val initial = listOf(
            TimeSeriesTestResult(Device.ENERGY_METER_PLUG_AGAVE, Sensor.INSTANT_POWER, TestStatus.PENDING),
            TimeSeriesTestResult(Device.ENERGY_METER_PLUG_AGAVE, Sensor.QUART_AVERAGE_POWER, TestStatus.PENDING),
            TimeSeriesTestResult(Device.ENERGY_METER_PLUG_AGAVE, Sensor.TOTAL_PROD_ACT_ENERGY, TestStatus.PENDING)
        )
        _timeseriesResults.value = initial

        // Sensors are fetched one at a time in list order, so the second request starts only after
        // the first result has been published.
        val mutable = initial.toMutableList()
        for (i in mutable.indices) {
            val tc = mutable[i]
            mutable[i] = tc.copy(status = TestStatus.LOADING)
            // A fresh copy is published each time, because StateFlow ignores a value equal to the
            // current one, and a shared mutable list would also change the list that collectors
            // already hold.
            _timeseriesResults.value = mutable.toList()

            val result = apiRepository.getTimeSeries(tc.device, tc.sensor, from, to, bucketInterval)
            // A failure without a message is stored as "Unknown error".
            mutable[i] = result.fold(
                onSuccess = { tc.copy(status = TestStatus.SUCCESS, response = it) },
                onFailure = { tc.copy(status = TestStatus.ERROR, error = it.message ?: "Unknown error") }
            )
            _timeseriesResults.value = mutable.toList()
        }
    }

    fun onDailyConsumptionRangeSelected(startMillis: Long, endMillis: Long) {
        // Instant.toString yields ISO-8601 text, the same format that the default range builders
        // produce.
        val from = Instant.fromEpochMilliseconds(startMillis).toString()
        val to   = Instant.fromEpochMilliseconds(endMillis).toString()
        // The range is stored in the UI state but not saved to preferences, so
        // exportDailyConsumption can reuse it while this ViewModel lives.
        _uiState.value = _uiState.value.copy(dailyConsumptionFrom = from, dailyConsumptionTo = to)
        loadDailyConsumptionTimeSeries(from, to)
    }

    fun exportEnergyProduction(format: ExportFormat) {
        viewModelScope.launch {
            val state = _uiState.value
            val (from, to) = state.selectedFilter.getDateRange(
                customFrom = state.customFrom,
                customTo = state.customTo,
                selectedDate = state.selectedDate
            )

            // This repeats the bucket choice from loadEnergyTimeSeries, so the exported file
            // matches the chart's granularity.
            val bucketInterval = when (state.selectedFilter) {
                DataFilter.LAST_HOUR -> BucketInterval.ONE_MINUTE
                DataFilter.DAILY -> BucketInterval.ONE_HOUR
                DataFilter.CUSTOM -> BucketInterval.ONE_HOUR
            }
            val result = apiRepository.exportTimeSeries(
                device = Device.ENERGY_METER_PLUG_AGAVE,
                sensor = Sensor.TOTAL_PROD_ACT_ENERGY,
                from = from,
                to = to,
                exportFormat = format,
                bucketInterval = bucketInterval
            )
            // onSuccess is inline, so the suspending withContext call is allowed inside it, and
            // the file is written off the main dispatcher.
            result.onSuccess { bytes ->
                val filename = "produzione_energetica_${format.queryParam}.${format.extension}"
                withContext(Dispatchers.Default) {
                    FileDownloader.downloadFile(bytes, filename, format.mimeType)
                }
            }
            // A failed export shows a single generic error message, and the failure's own message
            // is not shown.
            if (result.isFailure){
                MessageUtils.showErrorMessage("Errore durante l'esportazione.")
            }
        }
    }

    fun exportDailyConsumption(format: ExportFormat) {
        viewModelScope.launch {
            val state = _uiState.value
            // If the user never picked a range, this falls back to the same 180-day window that
            // the chart loads at start-up.
            val from = state.dailyConsumptionFrom ?: defaultDailyConsumptionFrom()
            val to = state.dailyConsumptionTo ?: defaultDailyConsumptionTo()

            val result = apiRepository.exportTimeSeries(
                device = Device.DAILY_CONSUMPTION_PLUG1,
                sensor = Sensor.DAILY_CONSUMPTION_WH,
                from = from,
                to = to,
                exportFormat = format,
                bucketInterval = BucketInterval.ONE_DAY,
                accumulator = Accumulator.FIRST
            )
            result.onSuccess { bytes ->
                val filename = "consumo_giornaliero_${format.queryParam}.${format.extension}"
                withContext(Dispatchers.Default) {
                    FileDownloader.downloadFile(bytes, filename, format.mimeType)
                }
            }
            if (result.isFailure){
                MessageUtils.showErrorMessage("Errore durante l'esportazione.")
            }
        }
    }

    private fun loadDailyConsumptionTimeSeries(
        from: String = defaultDailyConsumptionFrom(),
        to: String = defaultDailyConsumptionTo()
    ) {
        dailyConsumptionJob?.cancel()
        dailyConsumptionJob = viewModelScope.launch {
            val device = Device.DAILY_CONSUMPTION_PLUG1
            val sensor = Sensor.DAILY_CONSUMPTION_WH

            _dailyConsumptionResult.value = TimeSeriesTestResult(device, sensor, TestStatus.LOADING)

            // One-day buckets with the FIRST accumulator give one point per day.
            val result = apiRepository.getTimeSeries(device, sensor, from, to, BucketInterval.ONE_DAY, Accumulator.FIRST)
            _dailyConsumptionResult.value = result.fold(
                onSuccess = { TimeSeriesTestResult(device, sensor, TestStatus.SUCCESS, response = it) },
                onFailure = { TimeSeriesTestResult(device, sensor, TestStatus.ERROR, error = it.message ?: "Unknown error") }
            )
        }
    }

    /**
     * The window is 180 × 24 × 60 × 60 × 1000 = 15,552,000,000 ms before now.
     */
    private fun defaultDailyConsumptionFrom(): String =
        Instant.fromEpochMilliseconds(
            Clock.System.now().toEpochMilliseconds() - 180L * 24 * 60 * 60 * 1000
        ).toString()

    private fun defaultDailyConsumptionTo(): String =
        Clock.System.now().toString()
}

/**
 * Arrotonda il valore del KPI ad 1 cifra decimale (also used by DashboardViewModel)
 */
internal fun formatKpiValue(value: Double): String {
    // Scaling by 10, rounding and dividing back keeps one decimal: 12.345 becomes round(123.45) =
    // 123, which gives 12.3. kotlin.math.round rounds ties to even, so 0.25 becomes round(2.5) =
    // 2, which gives 0.2.
    val factor = 10.0
    val rounded = kotlin.math.round(value * factor) / factor

    val asLong = rounded.toLong()
    // A whole result drops the ".0": 12.96 becomes 130 / 10 = 13.0, which equals 13, so "13" is
    // returned. -0.04 rounds to -0.0, which also compares equal and gives "0".
    return if (rounded == asLong.toDouble()) {
        asLong.toString()
    } else {
        rounded.toString()
    }
}


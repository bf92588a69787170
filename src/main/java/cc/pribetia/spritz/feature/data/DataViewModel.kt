/*
 * Keeps the data screen's state: a saved filter (last hour, one day or a custom range), the
 * range's time series for each sensor of the weather station, and exports of one sensor's series.
 * restoreFilterState runs in init before the first load, and each selection handler then updates
 * the UI state, saves it and reloads. loadData works out the from/to strings from the filter and
 * hands them to loadTimeSeries. loadTimeSeries fetches the sensors one at a time in a background
 * job and publishes each sensor's status to timeseriesResults.
 */
package cc.pribetia.spritz.feature.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.PreferenceRepository
import cc.pribetia.spritz.utils.FileDownloader
import cc.pribetia.spritz.utils.MessageUtils

import kotlin.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DataViewModel(
    private val apiRepository: ApiRepository,
    private val preferenceRepository: PreferenceRepository
) : ViewModel() {

    /**
     * Holds the filter choice, the chosen day, the custom bounds and the loading/error flags;
     * loadData and exportData both read the range inputs from it.
     */
    private val _uiState = MutableStateFlow(DataUiState())
    val uiState: StateFlow<DataUiState> = _uiState.asStateFlow()

    /**
     * Has one entry per sensor of device, in the same order as device.sensors, and is replaced as
     * a whole list on each status change.
     */
    private val _timeseriesResults = MutableStateFlow<List<TimeSeriesTestResult>>(emptyList())
    val timeseriesResults: StateFlow<List<TimeSeriesTestResult>> = _timeseriesResults.asStateFlow()

    /**
     * Goes true when a fetch job starts its loop and false when that loop finishes.
     */
    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()

    /**
     * Runs on Dispatchers.Default as a child of viewModelScope, so its work is cancelled when the
     * ViewModel is cleared.
     */
    private val scope = CoroutineScope(viewModelScope.coroutineContext + Dispatchers.Default)
    /**
     * The latest fetch job, which the next loadTimeSeries call cancels and waits on before it
     * starts its own work.
     */
    private var timeSeriesJob: Job? = null
    /**
     * Every fetch and export in this class targets this one device.
     */
    private val device: Device = Device.WEATHER_STATION

    /**
     * The saved filter has to be restored first, or the first load would run with the default
     * DataUiState values.
     */
    init {
        restoreFilterState()
        loadData()
    }

    private fun restoreFilterState() {
        // A missing name, or one that matches no DataFilter entry, falls back to LAST_HOUR.
        val filter = preferenceRepository.getSelectedFilter()?.let { filterName ->
            DataFilter.entries.find { it.name == filterName }
        } ?: DataFilter.LAST_HOUR

        val date = preferenceRepository.getSelectedDate()?.let { timestamp ->
            Instant.fromEpochMilliseconds(timestamp)
        }

        val customFrom = preferenceRepository.getStartDate()?.let { timestamp ->
            Instant.fromEpochMilliseconds(timestamp)
        }

        val customTo = preferenceRepository.getEndDate()?.let { timestamp ->
            Instant.fromEpochMilliseconds(timestamp)
        }

        _uiState.value = _uiState.value.copy(
            selectedFilter = filter,
            selectedDate = date,
            customFrom = customFrom,
            customTo = customTo
        )
    }

    /**
     * All four values are written on every call, nulls included, so a cleared date is saved as
     * absent.
     */
    private fun saveFilterState() {
        val uiState = _uiState.value
        preferenceRepository.saveSelectedFilter(uiState.selectedFilter.name)
        preferenceRepository.saveSelectedDate(uiState.selectedDate?.toEpochMilliseconds())
        preferenceRepository.saveStartDate(uiState.customFrom?.toEpochMilliseconds())
        preferenceRepository.saveEndDate(uiState.customTo?.toEpochMilliseconds())
    }

    /**
     * Every selection handler follows the same order: update the state, save it, then reload, so
     * the load reads the new selection.
     */
    fun onFilterSelected(filter: DataFilter) {
        _uiState.value = _uiState.value.copy(selectedFilter = filter)
        saveFilterState()
        loadData()
    }

    fun onDailyDateSelected(millis: Long) {
        _uiState.value = _uiState.value.copy(selectedDate = Instant.fromEpochMilliseconds(millis))
        saveFilterState()
        loadData()
    }

    fun onCustomRangeSelected(startMillis: Long, endMillis: Long) {
        _uiState.value = _uiState.value.copy(
            customFrom = Instant.fromEpochMilliseconds(startMillis),
            customTo = Instant.fromEpochMilliseconds(endMillis)
        )
        saveFilterState()
        loadData()
    }

    fun exportData(sensor: Sensor, format: ExportFormat) {
        viewModelScope.launch {
            val uiState = _uiState.value
            // Uses the same range calculation as loadData, so the export covers the data the
            // screen shows.
            val (from, to) = uiState.selectedFilter.getDateRange(
                uiState.customFrom,
                uiState.customTo,
                uiState.selectedDate
            )
            // Must match the mapping in loadTimeSeries: the last hour is bucketed by minute, and
            // daily and custom ranges by hour.
            val bucketInterval = when (uiState.selectedFilter) {
                DataFilter.LAST_HOUR -> BucketInterval.ONE_MINUTE
                DataFilter.DAILY -> BucketInterval.ONE_HOUR
                DataFilter.CUSTOM -> BucketInterval.ONE_HOUR
            }

            apiRepository.exportTimeSeries(
                device = device,
                sensor = sensor,
                from = from,
                to = to,
                exportFormat = format,
                bucketInterval = bucketInterval
            ).onSuccess { bytes ->
                val extension = format.extension
                // With a sensor key "temp", a queryParam "csv" and an extension "csv", the name
                // would be "temp_csv.csv".
                val filename = "${sensor.key}_${format.queryParam}.${extension}"
                 withContext(Dispatchers.Default) {
                    FileDownloader.downloadFile(bytes, filename, format.mimeType)
                }
            }.onFailure {
                MessageUtils.showErrorMessage("Errore durante l'esportazione.")
            }
        }
    }

    private fun loadData() {
        viewModelScope.launch {
            // Any earlier error is cleared at the start of each load.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val filter = _uiState.value.selectedFilter
            val (from, to) = filter.getDateRange(
                _uiState.value.customFrom,
                _uiState.value.customTo,
                _uiState.value.selectedDate
            )

            // loadTimeSeries only launches its job and returns, so isLoading drops right away; the
            // progress of the fetch shows through isRunning and the per-sensor statuses.
            loadTimeSeries(from, to)
            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    private fun loadTimeSeries(from: String, to: String) {
        // A call made while a fetch is still running cancels it and starts once it has stopped,
        // so the results always end on the latest range.
        val previous = timeSeriesJob

        val bucketInterval = when (_uiState.value.selectedFilter) {
            DataFilter.LAST_HOUR -> BucketInterval.ONE_MINUTE
            DataFilter.DAILY -> BucketInterval.ONE_HOUR
            DataFilter.CUSTOM -> BucketInterval.ONE_HOUR
        }

        // Every sensor first appears as PENDING, so the list shows all rows before any request is
        // sent.
        val tests = device.sensors.map { sensor ->
            TimeSeriesTestResult(
                device = device,
                sensor = sensor,
                status = TestStatus.PENDING
            )
        }

        _timeseriesResults.value = tests

        // Sensors are fetched one after another, publishing each status change
        timeSeriesJob = scope.launch {
            // cancelAndJoin returns only after the old job has stopped, so the two jobs never
            // update the shared results at the same time.
            previous?.cancelAndJoin()
            _isRunning.value = true
            val updatedTests = tests.toMutableList()

            for (i in updatedTests.indices) {
                val test = updatedTests[i]

                updatedTests[i] = test.copy(status = TestStatus.LOADING)
                // A fresh copy is published each time; a StateFlow drops a value equal to its
                // current one, so sending the same list again would not reach collectors.
                _timeseriesResults.value = updatedTests.toList()

                val result = apiRepository.getTimeSeries(
                    device = test.device,
                    sensor = test.sensor,
                    from = from,
                    to = to,
                    bucketInterval = bucketInterval
                )

                // A failed sensor is marked ERROR and the loop goes on, so one failure does not
                // stop the rest. A null exception message is shown as "Unknown error".
                result.fold(
                    onSuccess = { response ->
                        updatedTests[i] = test.copy(
                            status = TestStatus.SUCCESS,
                            response = response
                        )
                    },
                    onFailure = { error ->
                        updatedTests[i] = test.copy(
                            status = TestStatus.ERROR,
                            error = error.message ?: "Unknown error"
                        )
                    }
                )

                _timeseriesResults.value = updatedTests.toList()
            }

            // Not reached when the job is cancelled, but the job that replaces it sets the flag to
            // true again anyway.
            _isRunning.value = false
        }
    }
}

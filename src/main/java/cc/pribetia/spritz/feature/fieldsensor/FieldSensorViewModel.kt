/*
 * Holds the state of a field sensor screen: a date filter that is saved to preferences, soil KPI
 * values for four fields, a time series for every sensor of every device, and a list of irrigation
 * rules. At construction the saved filter is restored, then data and rules are loaded. Each filter
 * or date change updates the state, saves it, and reloads. A reload works out the date range from
 * the filter, starts the time-series run on its own scope, and then fetches three KPIs per field.
 * `loadJob` and `timeSeriesJob` each make a new run cancel and wait for the one before it.
 */
package cc.pribetia.spritz.feature.fieldsensor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.PreferenceRepository
import cc.pribetia.spritz.ui.state.FieldSensorData
import cc.pribetia.spritz.ui.state.FieldSensorUiState
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FieldSensorViewModel(
    private val apiRepository: ApiRepository,
    private val preferenceRepository: PreferenceRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FieldSensorUiState())
    val uiState: StateFlow<FieldSensorUiState> = _uiState
    /**
     * The only devices the KPI load walks through; the time-series run uses every `Device` entry
     * instead.
     */
    private val fields =
        listOf(Device.CAMPO_1, Device.CAMPO_2, Device.CAMPO_3, Device.CAMPO_4)

    // A child of viewModelScope, so its work is cancelled when the ViewModel is cleared.
    private val scope = CoroutineScope(viewModelScope.coroutineContext + Dispatchers.Default)
    private var timeSeriesJob: Job? = null
    private var loadJob: Job? = null


    /**
     * One entry per device and sensor pair, replaced in place as its request moves from PENDING to
     * LOADING and then to SUCCESS or ERROR.
     */
    private val _timeseriesResults =
        MutableStateFlow<List<TimeSeriesTestResult>>(emptyList())
    val timeseriesResults = _timeseriesResults.asStateFlow()
    private val _isRunning = MutableStateFlow(false)
    val isRunning = _isRunning.asStateFlow()
    /**
     * Restoring comes first so that the first `loadData` computes its range from the saved filter
     * and dates rather than the defaults.
     */
    init {
        restoreFilterState()
        loadData()
        loadIrrigationRules()
    }

    private fun restoreFilterState() {
        val filterName = preferenceRepository.getSelectedFilter()
        // A saved name that matches no `DataFilter` entry, or no saved name at all, gives null
        // here and falls back to LAST_HOUR below.
        val filter = filterName?.let { name ->
            DataFilter.entries.firstOrNull { it.name == name }
        }
        _uiState.value = _uiState.value.copy(
            selectedFilter = filter ?: DataFilter.LAST_HOUR,
            selectedDate = preferenceRepository.getSelectedDate()?.let { Instant.fromEpochMilliseconds(it) },
            customFrom = preferenceRepository.getStartDate()?.let { Instant.fromEpochMilliseconds(it) },
            customTo = preferenceRepository.getEndDate()?.let { Instant.fromEpochMilliseconds(it) }
        )
    }

    /**
     * Unset dates are passed on as null, so all four values are written even when the filter does
     * not use them.
     */
    private fun saveFilterState() {
        val state = _uiState.value
        preferenceRepository.saveSelectedFilter(state.selectedFilter.name)
        preferenceRepository.saveSelectedDate(state.selectedDate?.toEpochMilliseconds())
        preferenceRepository.saveStartDate(state.customFrom?.toEpochMilliseconds())
        preferenceRepository.saveEndDate(state.customTo?.toEpochMilliseconds())
    }

    /**
     * Only changes the selection, with no reload, since data for every field is fetched together.
     */
    fun onFieldSelected(device: Device?) {
        _uiState.value = _uiState.value.copy(selectedField = device)
    }

    fun onFilterSelected(filter: DataFilter) {
        _uiState.value = _uiState.value.copy(selectedFilter = filter)
        saveFilterState()
        loadData()
    }

    private fun getAllSensorTimeSeries(
        from: String,
        to: String
    ) {
        // A call made while a run is in progress cancels that run and starts once it has
        // stopped, so the results always end on the latest range.
        val previous = timeSeriesJob

        val currentFilter = _uiState.value.selectedFilter
        // LAST_HOUR gets one-minute buckets; DAILY and CUSTOM both get one-hour buckets. The
        // `when` is exhaustive, so a new `DataFilter` entry needs a branch here.
        val bucketInterval = when(currentFilter) {
            DataFilter.LAST_HOUR -> BucketInterval.ONE_MINUTE
            DataFilter.DAILY -> BucketInterval.ONE_HOUR
            DataFilter.CUSTOM -> BucketInterval.ONE_HOUR
        }

        // Each device yields one entry per sensor; for example, a device with three sensors adds
        // three PENDING entries.
        val tests = Device.entries.flatMap { device ->
            device.sensors.map { sensor ->
                TimeSeriesTestResult(device, sensor, TestStatus.PENDING)
            }
        }

        // Published before the launch, so every pending entry is shown at once.
        _timeseriesResults.value = tests


        timeSeriesJob = scope.launch {
            previous?.cancelAndJoin()
            _isRunning.value = true
            // Requests run one at a time in list order. Each emit sends a fresh copy made with
            // `toList`, because re-sending the same list instance would compare equal and not
            // notify collectors.
            val updatedTests = tests.toMutableList()

            updatedTests.forEachIndexed { index, test ->
                updatedTests[index] =
                    test.copy(status = TestStatus.LOADING)
                _timeseriesResults.value = updatedTests.toList()

                val result = apiRepository.getTimeSeries(test.device, test.sensor, from, to, bucketInterval)

                // A failure keeps the exception message, or "Unknown error" when the message is
                // null.
                updatedTests[index] = result.fold(
                    onSuccess = {
                        test.copy(
                            status = TestStatus.SUCCESS,
                            response = it
                        )
                    },
                    onFailure = {
                        test.copy(
                            status = TestStatus.ERROR,
                            error = it.message ?: "Unknown error"
                        )
                    }
                )

                _timeseriesResults.value = updatedTests.toList()
            }

            _isRunning.value = false
        }
    }

    /**
     * `millis` is read as milliseconds since the Unix epoch.
     */
    fun onDailyDateSelected(millis: Long) {
        val date = Instant.fromEpochMilliseconds(millis)

        _uiState.value = _uiState.value.copy(
            selectedDate = date
        )
        saveFilterState()
        loadData()
    }

    fun onCustomRangeSelected(
        startMillis: Long,
        endMillis: Long
    ) {
        val from = Instant.fromEpochMilliseconds(startMillis)
        val to = Instant.fromEpochMilliseconds(endMillis)

        _uiState.value =
            _uiState.value.copy(
                customFrom = from,
                customTo = to
            )
        saveFilterState()
        loadData()
    }

    /**
     * On failure the current rules stay as they are and no error is set.
     */
    fun loadIrrigationRules() {
        viewModelScope.launch {
            val result = apiRepository.getIrrigationRules()
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(irrigationRules = result.getOrThrow())
            }
        }
    }

    /**
     * `isDeletingRule` goes back to false once the reload has been launched, not when it finishes,
     * because `loadIrrigationRules` starts its own coroutine.
     */
    fun deleteIrrigationRule(pk: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isDeletingRule = true)
            val result = apiRepository.deleteIrrigationRule(pk)
            if (result.isSuccess) {
                // Reload the list to reflect the deletion
                loadIrrigationRules()
            }
            _uiState.value = _uiState.value.copy(isDeletingRule = false)
        }
    }

    private fun loadData() {
        // A newer load cancels one still running and waits for it to stop, so an older range
        // can't land after it.
        val previous = loadJob
        loadJob = viewModelScope.launch {
            previous?.cancelAndJoin()
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            val state = _uiState.value
            // The filter turns the stored dates into the from/to strings that both the time-series
            // and the KPI requests take.
            val (from, to) = state.selectedFilter.getDateRange(
                customFrom = state.customFrom,
                customTo = state.customTo,
                selectedDate = state.selectedDate
            )

            // This returns at once because the run is launched on `scope`, so it proceeds
            // alongside the KPI requests below. Cancelling this `loadJob` does not stop it; only
            // the next call to `getAllSensorTimeSeries` does.
            getAllSensorTimeSeries(from, to)

            try {
                val results = mutableMapOf<Device, FieldSensorData>()

                for (device in fields) {

                    // The three KPI requests for one field are children of this coroutine and run
                    // together. All three are awaited before the next field starts, so no more
                    // than three are in flight at once.
                    val tempDeferred =
                        async {
                            apiRepository.getKpi(device,
                                Sensor.SOIL_TEMPERATURE,
                                from,
                                to)
                        }
                    val humidityDeferred =
                        async {
                            apiRepository.getKpi(device,
                                Sensor.SOIL_HUMIDITY,
                                from,
                                to)
                        }
                    val conductivityDeferred =
                        async {
                            apiRepository.getKpi(
                                device,
                                Sensor.SOIL_CONDUCTIVITY,
                                from,
                                to
                            )
                        }

                    // A failed `Result` becomes a null value for that sensor. An exception thrown
                    // inside an `async` block is rethrown by `await` and is handled by the catch
                    // below.
                    val temp = tempDeferred.await().getOrNull()?.kpi
                    val humidity = humidityDeferred.await().getOrNull()?.kpi
                    val conductivity = conductivityDeferred.await().getOrNull()?.kpi

                    results[device] =
                        FieldSensorData(
                            soilTemperature = temp,
                            soilHumidity = humidity,
                            soilConductivity = conductivity
                        )
                }

                // The whole `fieldData` map is replaced, so it holds exactly the four fields from
                // this load.
                _uiState.value = _uiState.value.copy(fieldData = results, isLoading = false)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            } finally {
                // Runs after both branches, so `isLoading` ends as false whether or not an
                // exception was caught.
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
        }
    }
}

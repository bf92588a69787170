/*
 * Calls getTimeSeries for each sensor of each Device entry, one at a time, and reports progress
 * through two StateFlows. runAllTests first publishes a PENDING entry for every case. A coroutine
 * then walks the list in order, marking a case LOADING, waiting for the repository result and
 * replacing the entry with SUCCESS or ERROR. isRunning blocks a second run until the last case has
 * finished.
 */
package cc.pribetia.spritz.feature.devicetest

import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.repository.ApiRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel per testare le chiamate getTimeSeries per tutti i device
 */
class TimeSeriesTestViewModel(
    private val apiRepository: ApiRepository,
) {
    /**
     * Runs start here on Dispatchers.Default, so the request loop stays off the calling thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    
    private val _results = MutableStateFlow<List<TimeSeriesTestResult>>(emptyList())
    val results: StateFlow<List<TimeSeriesTestResult>> = _results.asStateFlow()
    
    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()
    
    /**
     * Esegue tutte le chiamate getTimeSeries per tutti i device e sensori
     */
    fun runAllTests() {
        // A call made while a run is in progress does nothing, so it neither resets results nor
        // starts a second loop.
        if (_isRunning.value) return
        
        _isRunning.value = true
        
        val initialResults = mutableListOf<TimeSeriesTestResult>()
        
        // Crea la lista di test per tutti i device e sensori
        for (device in Device.entries) {
            for (sensor in device.sensors) {
                initialResults.add(
                    TimeSeriesTestResult(
                        device = device,
                        sensor = sensor,
                        status = TestStatus.PENDING
                    )
                )
            }
        }
        
        // Observers see every case as PENDING before any request starts; for example, two devices
        // with three and two sensors give five entries.
        _results.value = initialResults
        
        scope.launch {
            // The loop edits a private copy, and each emission uses toList to build a new
            // snapshot, so the StateFlow gets a distinct value every time.
            val currentResults = initialResults.toMutableList()
            
            for (i in currentResults.indices) {
                val testCase = currentResults[i]
                
                // Aggiorna status a LOADING
                currentResults[i] = testCase.copy(status = TestStatus.LOADING)
                _results.value = currentResults.toList()
                
                // Esegui la chiamata
                val result = apiRepository.getTimeSeries(
                    device = testCase.device,
                    sensor = testCase.sensor,
                    from = "2025-07-01T00:00:00Z",
                    to = "2025-07-10T00:00:00Z",
                    bucketInterval = BucketInterval.ONE_HOUR
                )
                
                // Aggiorna con il risultato
                currentResults[i] = result.fold(
                    onSuccess = { response ->
                        testCase.copy(
                            status = TestStatus.SUCCESS,
                            response = response
                        )
                    },
                    onFailure = { error ->
                        testCase.copy(
                            status = TestStatus.ERROR,
                            error = error.message ?: "Unknown error"
                        )
                    }
                )
                
                // A failure becomes an ERROR entry and the loop moves on; a null message is shown
                // as Unknown error.
                _results.value = currentResults.toList()
            }
            
            // Cleared only after every case has its final status, which lets the next runAllTests
            // call go ahead.
            _isRunning.value = false
        }
    }
}

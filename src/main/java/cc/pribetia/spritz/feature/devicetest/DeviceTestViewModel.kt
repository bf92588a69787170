/*
 * Checks every device and sensor pair by requesting its KPI data, one pair at a time, and
 * publishes the progress of each pair as a StateFlow list. runAllTests fills the list with PENDING
 * entries. A coroutine on the default dispatcher then walks the list in order, marking each entry
 * LOADING, awaiting getKpi, and replacing the entry with SUCCESS or ERROR. isRunning is true from
 * the start of a run until the loop ends.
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

class DeviceTestViewModel(
    private val apiRepository: ApiRepository
) {
    private val scope = CoroutineScope(Dispatchers.Default)
    
    private val _results = MutableStateFlow<List<SensorTestResult>>(emptyList())
    val results: StateFlow<List<SensorTestResult>> = _results.asStateFlow()
    
    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()

    fun runAllTests() {
        // A call made while a run is still in progress returns without doing anything.
        if (_isRunning.value) return
        
        _isRunning.value = true
        
        // Initialize results with all possible device+sensor combinations
        val initialResults = Device.entries.flatMap { device ->
            device.sensors.map { sensor ->
                SensorTestResult(
                    device = device,
                    sensor = sensor,
                    status = TestStatus.PENDING
                )
            }
        }
        
        // This is published before the coroutine starts, so observers see every pair as PENDING at
        // once.
        _results.value = initialResults
        
        scope.launch {
            // The coroutine owns this working copy. Each publish sends a fresh toList snapshot, so
            // every change of status reaches collectors as a new list value.
            val updatedResults = initialResults.toMutableList()
            
            updatedResults.indices.forEach { index ->
                val result = updatedResults[index]
                
                // Mark as loading
                updatedResults[index] = result.copy(status = TestStatus.LOADING)
                _results.value = updatedResults.toList()
                
                // Test the API
                val apiResult = apiRepository.getKpi(
                    device = result.device,
                    sensor = result.sensor,
                    from = "2025-07-01T00:00:00Z",
                    to = "2025-07-30T00:00:00Z",
                    bucketInterval = BucketInterval.ONE_HOUR
                )
                
                // Update with result
                updatedResults[index] = apiResult.fold(
                    onSuccess = { response ->
                        result.copy(
                            status = TestStatus.SUCCESS,
                            response = response
                        )
                    },
                    onFailure = { error ->
                        result.copy(
                            status = TestStatus.ERROR,
                            error = error.message ?: "Unknown error"
                        )
                    }
                )
                
                _results.value = updatedResults.toList()
            }
            
            // This is reset only after the loop has visited every index.
            _isRunning.value = false
        }
    }
}

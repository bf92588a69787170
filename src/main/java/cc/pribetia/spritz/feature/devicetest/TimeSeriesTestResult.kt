/*
 * Holds the same fields as SensorTestResult, but its optional payload is a TimeSeriesResponse,
 * held beside an optional error message.
 */
package cc.pribetia.spritz.feature.devicetest

import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.data.device.TimeSeriesResponse

data class TimeSeriesTestResult(
    val device: Device,
    val sensor: Sensor,
    val status: TestStatus,
    val response: TimeSeriesResponse? = null,
    val error: String? = null
)

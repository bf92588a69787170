/*
 * Holds the test state of one device and sensor pair. response is set on SUCCESS and error on
 * ERROR.
 */
package cc.pribetia.spritz.feature.devicetest

import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.KpiResponse
import cc.pribetia.spritz.data.device.Sensor

data class SensorTestResult(
    val device: Device,
    val sensor: Sensor,
    val status: TestStatus,
    val response: KpiResponse? = null,
    val error: String? = null
)

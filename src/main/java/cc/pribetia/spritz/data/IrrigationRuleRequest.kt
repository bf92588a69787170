/*
 * Defines an irrigation rule as a kotlinx.serialization payload, with snake_case serial names
 * mapped onto the Kotlin properties.
 */
package cc.pribetia.spritz.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only openHour and closeHour may be null; the times and sensor depth are carried as strings.
 */
@Serializable
data class IrrigationRuleRequest(
    val field: String,
    @SerialName("min_humidity") val minHumidity: Double,
    @SerialName("max_humidity") val maxHumidity: Double,
    @SerialName("irrigation_time") val irrigationTime: String,
    val always: Boolean,
    @SerialName("open_hour") val openHour: String?,
    @SerialName("close_hour") val closeHour: String?,
    @SerialName("sensor_depth") val sensorDepth: String
)

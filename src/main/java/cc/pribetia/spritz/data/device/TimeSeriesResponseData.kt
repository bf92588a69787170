/*
 * Holds nullable numeric readings and timestamp strings; either list decodes as empty when absent.
 */
package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

@Serializable
data class TimeSeriesResponseData(
    val dataPoints: List<Double?> = emptyList(),
    val timestamps: List<String> = emptyList()
)

/*
 * Wraps the time-series payload under a top-level "data" object for kotlinx serialization.
 */
package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

@Serializable
data class TimeSeriesResponse(
    val data: TimeSeriesResponseData
)

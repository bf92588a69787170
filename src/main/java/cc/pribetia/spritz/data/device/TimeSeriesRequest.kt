/*
 * Combines the series selector, its time window and a bucket into one serializable request.
 */
package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

@Serializable
data class TimeSeriesRequest(
    val data: TimeSeriesData,
    val timestamp: TimeRange,
    val bucket: Bucket
)

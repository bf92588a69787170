package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

/**
 * Payload serializable per la richiesta di un KPI.
 * Campi obbligatori: dataKey, accumulator, interval, bucketInterval; topic ha default "default".
 */
@Serializable
data class KpiRequest(
    val topic: String = "default",
    val dataKey: String,
    val accumulator: String,
    val interval: TimeRange,
    val bucketInterval: String,
)

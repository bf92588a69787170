/*
 * Holds one immutable snapshot of the consumption screen: the chosen filter, the date range and
 * the readings shown as text.
 */
package cc.pribetia.spritz.feature.consumption

import cc.pribetia.spritz.data.DataFilter
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * Text readings start as "--" and isLoading starts as true; temperatureValue keeps the raw number
 * beside its text.
 */
data class ConsumptionUiState @OptIn(ExperimentalTime::class) constructor(val selectedFilter: DataFilter = DataFilter.DAILY, val selectedDate: Instant? = null, val customFrom: Instant? = null, val customTo: Instant? = null, val isLoading: Boolean = true, val cumulativeFlow: String = "--", val temperature: String = "--", val temperatureValue: Double? = null, val batteryStatus: String = "--", val instantPower: String = "--", val quartAveragePower: String = "--", val dailyConsumptionFrom: String? = null, val dailyConsumptionTo: String? = null)

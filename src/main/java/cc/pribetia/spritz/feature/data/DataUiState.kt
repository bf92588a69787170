/*
 * Immutable state holding the chosen time filter, optional date or custom range, loading flag and
 * error text.
 */
package cc.pribetia.spritz.feature.data

import cc.pribetia.spritz.data.DataFilter
import kotlin.time.Instant

/**
 * Defaults give the last-hour filter, no dates, not loading and no error.
 */
data class DataUiState(
    val selectedFilter: DataFilter = DataFilter.LAST_HOUR,
    val selectedDate: Instant? = null,
    val customFrom: Instant? = null,
    val customTo: Instant? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)

/*
 * Lists the time filters, each with a display title, and turns the chosen filter into an ISO-8601
 * pair of start and end strings. LAST_HOUR covers the hour ending now. DAILY and CUSTOM snap to
 * whole UTC days by truncating epoch milliseconds. CUSTOM without both bounds falls back to the
 * past week.
 */
package cc.pribetia.spritz.data

import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant

enum class DataFilter(val title: String) {
    LAST_HOUR("Ultim'ora"),
    DAILY("Giornaliero"),
    CUSTOM("Personalizzato");

    fun getDateRange(
        customFrom: Instant? = null,
        customTo: Instant? = null,
        selectedDate: Instant? = null
    ): Pair<String, String> {
        val now = Clock.System.now()
        return when (this) {
            LAST_HOUR -> {
                val oneHourAgo = now.minus(1.hours)
                oneHourAgo.toString() to now.toString()
            }
            DAILY -> {
                // With no selected date, the UTC day containing the moment 24 hours ago is used,
                // which is normally yesterday.
                val date = selectedDate ?: now.minus(24.hours)
                // Start of selected day: 00:00
                val startMillis = date.toEpochMilliseconds()
                // Truncation works on UTC days, not local time. For example, 90,000,000 ms
                // (1970-01-02T01:00Z) becomes 86,400,000 ms (1970-01-02T00:00Z).
                val startOfDay = startMillis - (startMillis % (24 * 60 * 60 * 1000))
                // End of selected day: 23:59:59.999
                val endOfDay = startOfDay + (24 * 60 * 60 * 1000) - 1
                val start = kotlin.time.Instant.fromEpochMilliseconds(startOfDay)
                val end = kotlin.time.Instant.fromEpochMilliseconds(endOfDay)
                start.toString() to end.toString()
            }
            CUSTOM -> {
                if (customFrom != null && customTo != null) {
                    // Start day at 00:00
                    val startMillis = customFrom.toEpochMilliseconds()
                    val startOfDay = startMillis - (startMillis % (24 * 60 * 60 * 1000))
                    // End day at 23:59:59.999
                    val endMillis = customTo.toEpochMilliseconds()
                    // The end is snapped forward to the last millisecond of customTo's UTC day, so
                    // equal from and to dates still give a full 24-hour range.
                    val endOfDay = endMillis - (endMillis % (24 * 60 * 60 * 1000)) + (24 * 60 * 60 * 1000) - 1
                    val start = kotlin.time.Instant.fromEpochMilliseconds(startOfDay)
                    val end = kotlin.time.Instant.fromEpochMilliseconds(endOfDay)
                    start.toString() to end.toString()
                } else {
                    // Default to last week if custom dates not set
                    val week = now.minus(168.hours) // 7 days
                    week.toString() to now.toString()
                }
            }
        }
    }
}

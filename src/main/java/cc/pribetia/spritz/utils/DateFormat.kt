package cc.pribetia.spritz.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The UTC date of these epoch milliseconds as yyyy-MM-dd.
 */
fun Long.formatDateFromMillis(): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(this))

private val isoDatetime = Regex("""^(\d{4})-(\d{2})-(\d{2})T(\d{2}):(\d{2})""")

/**
 * An ISO 8601 date-time ("2025-07-01T08:30:00Z") as "01/07/2025 08:30", as written, with no time
 * zone conversion; null for any other text.
 */
fun String.formatIsoDatetimeToCustom(): String? =
    isoDatetime.find(this)?.destructured?.let { (year, month, day, hour, minute) -> "$day/$month/$year $hour:$minute" }

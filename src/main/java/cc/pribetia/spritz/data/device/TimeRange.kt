/*
 * Holds the start and end of a time window as two strings, sent as a request's timestamp.
 */
package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

@Serializable
data class TimeRange(val from: String, val to: String)

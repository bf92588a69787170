/*
 * A serializable pair of an interval string and an aggregation name, mapped by these property
 * names.
 */
package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

@Serializable
data class Bucket(
    val interval: String,
    val aggregation: String
)

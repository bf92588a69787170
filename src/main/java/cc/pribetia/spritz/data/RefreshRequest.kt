/*
 * Serializable wrapper that holds a single refresh string under the field name refresh.
 */
package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refresh: String
)

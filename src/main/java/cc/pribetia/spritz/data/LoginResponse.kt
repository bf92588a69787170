/*
 * Serializable pair of access and refresh strings decoded from a login reply.
 */
package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val access: String,
    val refresh: String
)

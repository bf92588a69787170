/*
 * Carries a username and password as a serializable login payload.
 */
package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String
)

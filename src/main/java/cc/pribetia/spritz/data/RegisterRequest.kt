package cc.pribetia.spritz.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The request to register a new user.
 *
 * @property username The username of the new user.
 * @property firstName The first name of the new user.
 * @property password The password of the new user.
 */
@Serializable
data class RegisterRequest(
    val username: String,
    @SerialName("first_name")
    val firstName: String,
    val password: String,
)

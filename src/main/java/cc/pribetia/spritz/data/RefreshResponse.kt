package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

/**
 * The response to a token refresh.
 *
 * @property access The new access token.
 * @property refresh The new refresh token.
 */
@Serializable
data class RefreshResponse(
    val access: String,
    val refresh: String,
)

package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

/**
 * The response for a workspace asset.
 *
 * @property content The content of the asset.
 */
@Serializable
data class WorkspaceAssetResponse(
    val content: List<Content>,
)

/*
 * A serializable record with an optional name and optional custom fields.
 */
package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

@Serializable
data class Content(
    val customFields: List<CustomField>?,
    val name: String?
)

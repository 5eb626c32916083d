/*
 * Describes app verification settings as a serializable record: a required version plus optional
 * lists.
 */
package unnamed

import kotlinx.serialization.Serializable

/**
 * When decoding, only version must be present; any omitted list field takes its default of null.
 */
@Serializable
data class AppVerificationConfig(
    val version: String,
    val packageNames: List<String>? = null,
    val permissions: List<List<String>>? = null,
    val hashes: List<String>? = null,
    val installationSourcesWhitelist: List<String>? = null,
)

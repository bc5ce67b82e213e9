package com.example.agripredict.data.remote.dto.downlink

import kotlinx.serialization.Serializable

/**
 * Réponse de /check-updates. An empty languageVersions map falls back to the single
 * languageCode/knowledgeBaseVersion pair.
 */
@Serializable
data class CheckUpdatesResponseDTO(
    val hasUpdate: Boolean,
    val languageCode: String,
    val knowledgeBaseVersion: String,
    val languageVersions: Map<String, String> = emptyMap()
)

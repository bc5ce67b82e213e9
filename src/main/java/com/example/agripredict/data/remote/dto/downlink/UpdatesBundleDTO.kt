/*
 * JSON shapes of the download-updates bundle. Each part defaults to null, so a payload without it
 * decodes cleanly, and callers must test each part before applying it.
 */
package com.example.agripredict.data.remote.dto.downlink

import kotlinx.serialization.Serializable

/**
 * Bundle de /download-updates; each part is absent when the server has nothing new for it.
 */
@Serializable
data class UpdatesBundleDTO(
    val knowledgeBase: KnowledgeBaseDTO? = null,
    val experts: List<ExpertDTO>? = null,
    val appConfig: AppConfigDTO? = null,
    val modelUpdate: ModelUpdateDTO? = null
)

@Serializable
data class ExpertDTO(
    val id: String,
    val nom: String,
    val specialite: String,
    val telephone: String,
    val commune: String
)

/**
 * Plain integers with no range check here; the names give their units, megabytes and minutes.
 */
@Serializable
data class AppConfigDTO(
    val maxImageSizeMb: Int,
    val syncIntervalMinutes: Int
)

/** checksum is the SHA-256 of the model file, 64 lowercase hex characters. */
@Serializable
data class ModelUpdateDTO(
    val version: String,
    val downloadUrl: String,
    val checksum: String
)

package com.example.agripredict.data.remote.dto.uplink

import kotlinx.serialization.Serializable

/** Prédiction jointe à un diagnostic envoyé ; maladieUuid et maladieId peuvent manquer. */
@Serializable
data class PredictionUploadDTO(
    val id: String,
    val label: String,
    val confidence: Float,
    val modelVersion: String,
    val maladieUuid: String?,
    val maladieId: Int?
)

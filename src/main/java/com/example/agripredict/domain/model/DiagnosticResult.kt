package com.example.agripredict.domain.model

/**
 * Un diagnostic avec sa prédiction et sa photo. label est vide quand aucune prédiction n'est
 * enregistrée ; maladieUuid n'est pas stocké localement (null à la relecture).
 */
data class DiagnosticResult(
    val id: String,
    val userId: String,
    val date: Long,
    val parcelleId: String?,
    val label: String,
    val confidence: Float,
    val modelVersion: String,
    val imagePath: String,
    val predictionId: String? = null,
    val maladieId: Int? = null,
    val maladieUuid: String? = null
)

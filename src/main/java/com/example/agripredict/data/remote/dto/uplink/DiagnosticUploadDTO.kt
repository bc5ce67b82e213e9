/*
 * Kotlinx-serializable upload record for one diagnostic; location and prediction are optional
 * nested objects that default to null.
 */
package com.example.agripredict.data.remote.dto.uplink

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticUploadDTO(
    val id: String,
    val userId: String,
    val date: Long,
    val parcelleId: String,
    val location: LocationUploadDTO? = null,
    val prediction: PredictionUploadDTO? = null
)

/*
 * Kotlinx-serializable reply to a diagnostic upload; message has a default, so input without it
 * still decodes.
 */
package com.example.agripredict.data.remote.dto.uplink

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticUploadResponseDTO(
    val success: Boolean,
    val diagnosticId: String,
    val message: String = ""
)

/*
 * Serializable notification preferences; only zones may be absent when decoding, and it then
 * becomes an empty list.
 */
package com.example.agripredict.data.remote.dto.push

import kotlinx.serialization.Serializable

@Serializable
data class PushPreferenceResponseDTO(
    val farmerId: String,
    val notificationsEnabled: Boolean,
    val minGravite: Float,
    val zones: List<String> = emptyList()
)

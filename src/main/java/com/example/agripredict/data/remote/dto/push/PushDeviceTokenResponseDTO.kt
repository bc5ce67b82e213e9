/*
 * Serializable record of one device's push token; no field has a default, so each must be present
 * when decoding.
 */
package com.example.agripredict.data.remote.dto.push

import kotlinx.serialization.Serializable

@Serializable
data class PushDeviceTokenResponseDTO(
    val id: String,
    val farmerId: String,
    val deviceId: String,
    val platform: String,
    val fcmToken: String,
    val isActive: Boolean,
    val lastSeenAt: String
)

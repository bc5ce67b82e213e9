/*
 * Serializable request body pairing a device id with its FCM token, with platform defaulting to
 * "android".
 */
package com.example.agripredict.data.remote.dto.push

import kotlinx.serialization.Serializable

@Serializable
data class RegisterPushTokenRequest(
    val deviceId: String,
    val fcmToken: String,
    val platform: String = "android",
)

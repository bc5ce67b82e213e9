/*
 * Serializes a token, action, phone number, device UUID and optional nomPrenom into a JSON request
 * body with snake_case keys.
 */
package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfirmActionRequest(
    val token: String,
    val action: String,
    @SerialName("phone_number")
    val phoneNumber: String,
    @SerialName("device_uuid")
    val deviceUuid: String,
    @SerialName("nom_prenom")
    val nomPrenom: String? = null
)

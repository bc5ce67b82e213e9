/*
 * Holds a decoded JSON reply with a farmer UUID, a message, a new-account flag and an optional
 * profile, mapping snake_case keys to properties.
 */
package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * farmerProfile defaults to null, so replies without farmer_profile still decode, while the other
 * three keys must be present.
 */
@Serializable
data class ConfirmActionResponse(
    @SerialName("farmer_uuid") val farmerUuid: String,
    val message: String,
    @SerialName("is_new_account") val isNewAccount: Boolean,
    @SerialName("farmer_profile") val farmerProfile: FarmerReconnectProfileDto? = null
)

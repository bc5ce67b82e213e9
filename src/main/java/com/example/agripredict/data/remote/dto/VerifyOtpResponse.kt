package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * action is "existing_account" or "new_account"; token is handed back to confirm-action.
 */
@Serializable
data class VerifyOtpResponse(
    val success: Boolean,
    val action: String = "",
    val token: String = "",
    @SerialName("farmer_profile") val farmerProfile: FarmerReconnectProfileDto? = null
)

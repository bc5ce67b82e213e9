/*
 * Serializable request body holding the phone number, serialized as "phone_number", and an OTP
 * purpose that defaults to phone verification.
 */
package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestOtpRequest(
    @SerialName("phone_number") val phoneNumber: String,
    val purpose: String = "PHONE_VERIFICATION"
)

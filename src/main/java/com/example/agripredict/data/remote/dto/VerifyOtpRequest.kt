/*
 * Serializable body that pairs a phone number and OTP code, serialized as "phone_number" and
 * "otp_code", with the same phone-verification default purpose as the OTP request.
 */
package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyOtpRequest(
    @SerialName("phone_number") val phoneNumber: String,
    @SerialName("otp_code") val otpCode: String,
    val purpose: String = "PHONE_VERIFICATION"
)

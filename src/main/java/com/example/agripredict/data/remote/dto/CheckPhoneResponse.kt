/*
 * Decodes the JSON reply of a phone check: whether the number exists and has a verified account.
 */
package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckPhoneResponse(
    val exists: Boolean,
    @SerialName("has_verified_account")
    val hasVerifiedAccount: Boolean
)
